/*
 * Sends mail to an in-process GreenMail SMTP server and inspects what arrives: once straight
 * through SMTPSender's setters, and once through MailManager with a policy file. Each test gets a
 * new server on a free loopback port. start() publishes that port in the mail.smtp.port system
 * property before anything is sent, and stop() clears it again.
 */
package com.norvimex.fwk.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * SMTPSender and MailManager against a GreenMail SMTP server on loopback (the port through the
 * mail.smtp.port system property, which SMTPSender's session reads).
 */
class MailTest {

    @TempDir
    Path dir;

    GreenMail greenMail;

    @BeforeEach
    void start() {
        // Port 0 lets the system choose a free port, and getSmtp().getPort() reads the one
        // actually bound.
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
    }

    @AfterEach
    void stop() {
        System.clearProperty("mail.smtp.port");
        greenMail.stop();
    }

    @Test
    void senderSendsHeaderAndAttachedFile() throws Exception {
        File file = dir.resolve("report.txt").toFile();
        Files.writeString(file.toPath(), "sales 42");
        SMTPSender sender = new SMTPSender();
        sender.setHostNameString("127.0.0.1");
        sender.setFromString("store@example.com");
        // The two addresses are separated by whitespace, and GreenMail keeps one received copy per
        // recipient, which is why two messages are expected below.
        sender.setRecipientsString("boss@example.com  clerk@example.com");
        sender.setSubjectString("Daily");
        sender.setBodyString("See the report");
        // A header given as one "name: value" string arrives as header X-Store with the value
        // 0013.
        sender.setHeaderString("X-Store: 0013");
        sender.setAttachedFileString(file.getAbsolutePath());
        sender.sendMail();

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        MimeMessage message = received[0];
        assertEquals("Daily", message.getSubject());
        assertEquals("0013", message.getHeader("X-Store", null));
        // With a file attached the content is multipart: part 0 holds the body text and part 1 the
        // file under its plain name.
        MimeMultipart multipart = (MimeMultipart) message.getContent();
        assertEquals("See the report", multipart.getBodyPart(0).getContent());
        assertEquals("report.txt", multipart.getBodyPart(1).getFileName());
        assertEquals("sales 42", multipart.getBodyPart(1).getContent());
    }

    @Test
    void managerSendsThroughPolicyWithMailOverrides() throws Exception {
        Path policies = dir.resolve("policies.properties");
        Files.writeString(policies, "alert.hostNameString=127.0.0.1\n"
            + "alert.fromString=store@example.com\n"
            + "alert.recipientString=boss@example.com\n"
            + "alert.subjectString=Alert\n"
            + "alert.bodyString=Something happened\n"
            + "alert.headerString=X-Priority: 1\n");
        // MailManager is a shared singleton, so the policy file name is assigned and mail enabled
        // on that instance before initialize() is called.
        MailManager manager = MailManager.getInstance();
        manager.policyFileNameString = policies.toString();
        manager.setMailEnabled(true);
        manager.initialize();

        Mail mail = new Mail();
        // Only the subject is set on the Mail. The sent message shows it replacing the policy's
        // subject, while sender, recipient, body and header come from the alert policy.
        mail.setSubjectString("Till 3 offline");
        manager.sendMail("alert", mail);

        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Till 3 offline", message.getSubject());
        assertEquals("Something happened", String.valueOf(message.getContent()).trim());
        assertEquals("boss@example.com", message.getAllRecipients()[0].toString());
        assertEquals("store@example.com", message.getFrom()[0].toString());
        assertEquals("1", message.getHeader("X-Priority", null));

        // A policy name that is absent from the file is refused with MailException.
        assertThrows(MailException.class, () -> manager.sendMail("nosuch", mail));
        manager.setMailEnabled(false);
        // With mail disabled sendMail returns without sending, so the count of received messages
        // stays at one.
        manager.sendMail("alert", mail);
        assertEquals(1, greenMail.getReceivedMessages().length);
    }
}
