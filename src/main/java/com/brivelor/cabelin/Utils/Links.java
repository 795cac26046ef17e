package com.brivelor.cabelin.Utils;

public class Links {

    // Sent to the sticker server as id/app.
    public static String packageapp = "com.brivelor.cabelin";

}
