package com.lorlebex.recovery.ui;

/**
 * 登录用户信息
 */
public class LoginYZBean {

}
