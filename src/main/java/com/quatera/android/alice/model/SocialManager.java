/*
 * Contract for sharing text by mail, Twitter, Facebook, LINE, or a message carrying a URL sent to
 * an email address.
 */
package com.quatera.android.alice.model;

public interface SocialManager {

    public void sendMail(String subject, String text);

    public void tweet(String text);

    public void postMessageToFaceBook(String string);

    public void postMessageToLine(String line);

    public void sendMessage(String strEmailAddr, String url);
}
