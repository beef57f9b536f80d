/*
 * Holds the host that request addresses are built from.
 */
package com.drarivel.books.cache;

/**
 * 服务器地址设置：所有请求地址都由此处的主机拼出（端口与路径保持原样）。
 * 此构建指向本机上的替代服务器（stubs/server）。
 */
public class ServerConfig {
	public static final String HOST = "http://127.0.0.1";
}
