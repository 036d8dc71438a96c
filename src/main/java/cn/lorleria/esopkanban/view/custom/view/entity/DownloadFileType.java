/*
 * String constants for upper-case file type names, covering slide, PDF, word-processor,
 * spreadsheet, video and image formats.
 */
package cn.lorleria.esopkanban.view.custom.view.entity;

public interface DownloadFileType {
    String PPT = "PPT";

    String PPTX = "PPTX";

    String PDF = "PDF";

    String DOC = "DOC";

    String DOCX = "DOCX";

    String MP4 = "MP4";

    String AVI = "AVI";

    String WMV = "WMV";

    String JPG = "JPG";

    String PNG = "PNG";

    String XLS = "XLS";

    String XLSX = "XLSX";

}
