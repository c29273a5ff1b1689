package com.ralnevio.onecityapp.core.net;

/**
 * A message handed to ClientThread/NettyClient.sendMessage without a byte payload; NettyClient
 * sends it as an empty frame.
 */
public class Message {
}
