/*
 * Serializable mail message holding sender, reply-to, recipient lists, attachments, subject and
 * body. The subject is MIME-encoded and the body re-decoded as they are stored, so the getters
 * return the converted forms. setTo, setCC and setCc append to the existing lists, while both
 * setBcc overloads clear first. Reply-to falls back to a setting, then to a no-reply address on
 * the local host.
 */
package com.dx.mail;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeUtility;

public class Mail implements Serializable {

    private Address              from, replyTo;
    private ArrayList<String>    to          = new ArrayList<String>(), cc = new ArrayList<String>(),
            bcc         = new ArrayList<String>();
    private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    private String                subject, message;

    public Mail() {
    }

    public Mail(String subject, String message) {
        this(null, subject, message);
    }

    /**
     * A null to leaves the recipient list empty.
     */
    public Mail(String to, String subject, String message) {
        setSubject(subject);
        setMessage(message);
        if (to != null) {
            this.to.add(to);
        }
    }

    /**
     * Copies a MailClient's fields in and takes the client's from as reply-to. to, cc and bcc are
     * replaced, but attachments are appended, so a second call keeps the earlier attachments too.
     */
    public void configure(MailClient mailClient) {
        setSubject(mailClient.getSubject());
        setMessage(mailClient.getMessage());
        replyTo = mailClient.getFrom();
        to.clear();
        to.addAll(mailClient.getTo());
        cc.clear();
        cc.addAll(mailClient.getCc());
        bcc.clear();
        bcc.addAll(mailClient.getBcc());
        attachments.addAll(mailClient.getAttachments());
    }

    public void setTo(String... to) {
        this.to.addAll(Arrays.asList(to));
    }

    public void setTo(List<String> to) {
        this.to.addAll(to);
    }

    public void setCC(String... cc) {
        this.cc.addAll(Arrays.asList(cc));
    }

    public void setBcc(String... bcc) {
        this.bcc.clear();
        this.bcc.addAll(Arrays.asList(bcc));
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    /**
     * Returns unknown.com when the local host name cannot be resolved, after passing the exception
     * to ExceptionHandler.
     */
    private String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            ExceptionHandler.handle(e);
            return "unknown.com";
        }
    }

    /**
     * Lazily creates an Address from null when no sender was set and keeps it, so later calls
     * return the same object.
     */
    public Address getFrom() {
        if (from == null) {
            from = new Address(null);
        }
        return from;
    }

    /**
     * The order is an explicit replyTo, then the mail-reply-to setting, then no-reply@ plus the
     * host name, e.g. no-reply@host1 on a machine named host1. Fallbacks are built on each call
     * and never stored.
     */
    public Address getReplyTo() {
        if (this.replyTo == null) {
            String replyTo = Settings.getInstance().getValue("mail-reply-to", null);
            if (replyTo == null) {
                return new Address(String.format("no-reply@%s", getHostname()));
            }
            return new Address(replyTo);
        }
        return this.replyTo;
    }

    /**
     * Sets the message, re-decoding its ISO-8859-1 bytes with the default charset.
     */
    private void setMessage(String message) {
        try {
            // Each char becomes one ISO-8859-1 byte, and chars outside that set become '?'. The
            // bytes are read back with the default charset. With UTF-8, "Ã¸" (bytes C3 B8) becomes
            // "ø".
            this.message = new String(message.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            this.message = message;
        }
    }

    private void setSubject(String subject) {
        try {
            // encodeText leaves pure ASCII unchanged and otherwise produces an RFC 2047 encoded
            // word suitable for a header.
            this.subject = MimeUtility.encodeText(subject);
        } catch (UnsupportedEncodingException e) {
            this.subject = subject;
        }
    }

    /**
     * Returns the live list, so changes made by callers alter this mail.
     */
    public ArrayList<String> getTo() throws Exception {
        return to;
    }

    public ArrayList<String> getCc() throws Exception {
        return cc;
    }

    public ArrayList<String> getBcc() throws Exception {
        return bcc;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public void setReplyTo(Address replyTo) {
        this.replyTo = replyTo;
    }

    public void setFrom(Address from) {
        this.from = from;
    }

    public void setCc(List<String> addresses) {
        cc.addAll(addresses);
    }

    public void setBcc(List<String> addresses) {
        bcc.clear();
        bcc.addAll(addresses);
    }
}
