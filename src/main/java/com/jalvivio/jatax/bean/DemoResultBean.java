package com.jalvivio.jatax.bean;

/**
 * 示例结果
 */
public class DemoResultBean {
}
