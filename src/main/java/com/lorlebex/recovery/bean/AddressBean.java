package com.lorlebex.recovery.bean;

/**
 * 地址
 */
public class AddressBean {
}
