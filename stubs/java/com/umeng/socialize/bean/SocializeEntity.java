package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's entity: the share descriptor handed to the listeners.
 */
public class SocializeEntity {
}
