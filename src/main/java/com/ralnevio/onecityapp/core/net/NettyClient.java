/*
 * Opens one TCP connection through a Netty 3 client bootstrap and writes Cocoon-wrapped commands
 * on it. The channel factory and bootstrap are static and shared by every instance, so each run()
 * resets the shared pipeline factory and options before it connects. run() blocks until the
 * connect attempt ends and then stores the future. Until that happens, the sendMessage overloads
 * only print to standard error.
 */
package com.ralnevio.onecityapp.core.net;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class NettyClient{
 	static ChannelFactory factory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());

	static ClientBootstrap bootstrap = new ClientBootstrap(factory);

    private ChannelFuture future;

	/**
	 * Host and port come from the JVM system properties socket.host and socket.port, and fall back
	 * to built-in defaults, with port 8080.
	 */
	String host = System.getProperty("socket.host", "www.server.example");
	int port = Integer.getInteger("socket.port", 8080);
    public ChannelFuture getFuture() {
		return future;
	}
	public void setFuture(ChannelFuture future) {
		this.future = future;
	}
	public void run(){

		bootstrap.setPipelineFactory(new ClientPipelineFactory());

		bootstrap.setOption("tcpNoDelay", true);

		bootstrap.setOption("keepAlive", true);

		bootstrap.setOption("remoteAddress", new InetSocketAddress(host, port));

		this.future = bootstrap.connect();
		// Waits without reacting to interrupts, so the calling thread stays blocked until the
		// connection succeeds or fails. The future is stored even on failure, and sendMessage then
		// writes to its channel.
		this.future.awaitUninterruptibly();
		System.err.println(this.future.isSuccess() ? "成功！" : "失败！");
	
	}
	public void sendMessage(int cmd,long cmdId,byte[] byteArray){
		if(this.future!=null){
		Channel ch = this.future.getChannel();
		try {
			Cocoon wrapper=new Cocoon( cmd, cmdId,byteArray);
			
			// Netty's write is asynchronous: it hands the wrapper to the pipeline built by
			// ClientPipelineFactory and returns at once.
			ch.write(wrapper);
			
			wrapper.dat=null;
			
		} catch (Exception e) {
			System.err.println(e);
		}
	}else{
		System.err.println("\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+ future);
	}

	}
	public void sendMessage(int cmd,long cmdId,Message dat){
		if(this.future!=null){
		Channel ch = this.future.getChannel();
		try {
			Cocoon wrapper=new Cocoon( cmd, cmdId,new byte[] {});
			
			ch.write(wrapper);
			
			wrapper.dat=null;
			
		} catch (Exception e) {
			System.err.println(e);
		}
	}else{
		System.err.println("\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+ future);
	}

	}
	/**
	 * Closes the channel if it is still open and releases the shared bootstrap's thread pools. It
	 * then ends the whole JVM with System.exit(0), so no code after this call runs.
	 */
	public static void shutdown(ChannelFuture future) {
		if (future.getChannel().isOpen()) {
			future.getChannel().close().awaitUninterruptibly();
		}
		bootstrap.releaseExternalResources();
		System.exit(0);
	}

	/**
	 * Starts the runnable on a new thread. With daemon true, that thread does not keep the JVM
	 * alive once the other threads finish.
	 */
	public static void thread(Runnable runnable, boolean daemon) {
		Thread brokerThread = new Thread(runnable);
		brokerThread.setDaemon(daemon);
		brokerThread.start();
	}
}
