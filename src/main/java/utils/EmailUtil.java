/*
 * Sends a plain-text email over SMTP with SSL and login, on a new background thread. The public
 * sendMail fixes the sender address and server, reads the SMTP account and password from
 * SPStaticUtils with fallbacks, and passes them to the private overload. That overload builds the
 * session and message and sends it. Send errors are caught and logged inside the private method,
 * so callers get no result or exception.
 */
package utils;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtil {
    //配置javax.mail.Session对象并发送邮件
    private void sendMail(String email, String fromEmail, String SMTPServer, String SMTPEmail, String SMTPPwd, String title, String body) throws Exception {
        try {
            // 设置信件属性
            Properties props = System.getProperties();
            // These are set on the JVM-wide System properties, so they stay set for everything
            // else in the process.
            props.put("mail.smtp.host", SMTPServer);
            // SSL on port 465, stored as an Integer; the server's certificate must name the host.
            props.put("mail.smtp.port", 465);
            props.put("mail.smtp.ssl.enable", "true");
            props.put("mail.smtp.ssl.checkserveridentity", "true");
            // With auth on, the session asks MyAuthenticator for the login; getDefaultInstance
            // below returns one process-wide session, so later calls keep the properties and
            // authenticator of the first.
            props.put("mail.smtp.auth", "true");
            // 建立会话
            Session session = Session.getDefaultInstance(props, new MyAuthenticator(SMTPEmail, SMTPPwd));
            // 建立邮件
            MimeMessage message = new MimeMessage(session);
            // 设置信件发件人
            message.setFrom(new InternetAddress(fromEmail));

            // 设置信件收件人
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(email));

            message.setSubject(title);
            // 封装邮件内容
            Multipart multipartContent = new MimeMultipart("mixed");

            // 加入邮件正文
            BodyPart contentPart = new MimeBodyPart();
            // The body is one text part inside a mixed multipart, with no attachments.
            contentPart.setText(body);//邮件正文
            multipartContent.addBodyPart(contentPart);

            //设置整个邮件的关系（将最终的混合“节点”作为邮件的内容添加到邮件对象）
            message.setContent(multipartContent);
            // saveChanges updates the headers to match the content before Transport.send.
            message.saveChanges();
            // 发送邮件
            Transport.send(message);

        } catch (Exception e) {
            LogCat.e(e.getMessage());
            e.printStackTrace();
        }
    }

    // 身份验证
    class MyAuthenticator extends Authenticator {

        /**
         * Login pair returned whenever the mail session asks for credentials.
         */
        private String strUser;
        private String strPwd;

        public MyAuthenticator(String user, String password) {
            this.strUser = user;
            this.strPwd = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(strUser, strPwd);
        }

    }

    /**
     * 在子线程中发送邮件
     */
    public void sendMail(final String toMail, final String title, final String body) {

        // Each call starts a new thread, so sends run in parallel and the caller never waits for
        // or learns the outcome.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    sendMail(toMail,
                            "notifier@mail.example",
                            "smtp.163.com",
                            SPStaticUtils.getString("SMTPEMAIL", "notifier@mail.example"),
                            SPStaticUtils.getString("SMTPPWD", "SMTP_PASSWORD_PLACEHOLDER"),
                            title,
                            body

                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
