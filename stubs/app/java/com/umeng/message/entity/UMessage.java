// Stand-in for Umeng push: a pushed message and its custom data.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String custom;
}
