package com.ralnevio.onecityapp.core.net;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * The client pipeline: cut the stream into length-prefixed frames, decode each into a Cocoon,
 * encode written Cocoons into frames, and hand decoded ones to ClientHandler.
 */
public class ClientPipelineFactory implements ChannelPipelineFactory {

	/** Largest frame accepted, length prefix included. */
	static final int MAX_FRAME = 1024 * 1024;

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4));
		pipeline.addLast("decoder", new CocoonDecoder());
		pipeline.addLast("encoder", new CocoonEncoder());
		pipeline.addLast("handler", new ClientHandler());
		return pipeline;
	}
}
