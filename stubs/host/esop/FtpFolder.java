/*
 * Starts a real FTP server (Apache FtpServer) on this machine that serves a folder to the app's FTP account
 * (Constant.FtpUser / Constant.FtpPwd), for the tests and the start command.
 */
package esop;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;

import utils.Constant;

public class FtpFolder {

    public static FtpServer start(int port, File folder) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(Constant.FtpUser);
        user.setPassword(Constant.FtpPwd);
        user.setHomeDirectory(folder.getAbsolutePath());
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
