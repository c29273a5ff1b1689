/*
 * Tests the frame codec of the Netty client pipeline without a network. frame encodes a Cocoon
 * through the pipeline's "encoder" handler into bytes; a decoder embedder chaining "frameDecoder"
 * and "decoder" turns byte chunks back into Cocoons. The test checks that a frame comes out only
 * once it is whole, and that bytes of the following frame are held until it completes.
 */
package com.ralnevio.onecityapp.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnevio.onecityapp.core.protobuf.ProtoBasis.eCommand;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer.ChatData;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelDownstreamHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;

/** The frame codec of the client pipeline. */
public class ClientPipelineFactoryTest {

	private static byte[] frame(Cocoon cocoon) {
		EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<ChannelBuffer>(
				(ChannelDownstreamHandler) pipeline().get("encoder"));
		encoder.offer(cocoon);
		// NettyClient drops the payload right after write(): the frame must already hold it.
		cocoon.dat = null;
		ChannelBuffer out = encoder.poll();
		byte[] bytes = new byte[out.readableBytes()];
		out.readBytes(bytes);
		return bytes;
	}

	private static ChannelPipeline pipeline() {
		try {
			// A new pipeline per call, so the encoder and decoder embedders never share handler
			// state.
			return new ClientPipelineFactory().getPipeline();
		} catch (Exception e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aFrameSplitAcrossTwoReadsDecodesWhole() {
		byte[] payload = ChatData.newBuilder().setMsg("你好, 分两次到").setFrom(2).setTo(1).build().toByteArray();
		byte[] bytes = frame(new Cocoon(eCommand.PUSH_CHAT_CONTENT.getNumber(), 7, payload.clone()));
		// A frame is 16 header bytes plus the payload; the 3-byte payload below makes a 19-byte
		// frame.
		assertEquals(4 + 4 + 8 + payload.length, bytes.length);

		ChannelPipeline p = pipeline();
		DecoderEmbedder<Cocoon> decoder = new DecoderEmbedder<Cocoon>(
				(ChannelUpstreamHandler) p.get("frameDecoder"), (ChannelUpstreamHandler) p.get("decoder"));
		// the first read ends inside the header, the second brings the rest and half a next frame
		byte[] next = frame(new Cocoon(eCommand.JOIN.getNumber(), 0, new byte[] { 1, 2, 3 }));
		// The first 6 bytes end inside the 16-byte header, so no frame can come out yet.
		decoder.offer(ChannelBuffers.wrappedBuffer(bytes, 0, 6));
		assertNull(decoder.poll());
		// The rest of the first frame plus the first 10 bytes of the 19-byte next frame, still
		// inside its header.
		decoder.offer(ChannelBuffers.wrappedBuffer(ChannelBuffers.wrappedBuffer(bytes, 6, bytes.length - 6),
				ChannelBuffers.wrappedBuffer(next, 0, 10)));
		Cocoon got = decoder.poll();
		assertEquals(eCommand.PUSH_CHAT_CONTENT.getNumber(), got.cmdType);
		assertEquals(7, got.cmdId);
		assertArrayEquals(payload, got.dat);
		// The 10 bytes of the next frame stay buffered; nothing comes out.
		assertNull(decoder.poll());

		// The last 9 bytes complete the second frame.
		decoder.offer(ChannelBuffers.wrappedBuffer(next, 10, next.length - 10));
		got = decoder.poll();
		assertEquals(eCommand.JOIN.getNumber(), got.cmdType);
		assertArrayEquals(new byte[] { 1, 2, 3 }, got.dat);
	}
}
