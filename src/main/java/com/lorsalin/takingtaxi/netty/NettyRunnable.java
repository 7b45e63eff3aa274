/*
 * Opens one TLS socket connection to the server on the calling thread and wires its events to
 * callbacks. run builds a two-thread NIO group and a pipeline of TLS, newline framing, UTF-8
 * decoding and encoding, then ClientHandler. It then calls connect, which blocks until the
 * connection attempt completes. On success the ChannelFuture goes to opened, and incoming lines
 * reach onReceived through ClientHandler. A failed connect and a later disconnect both reach
 * onClosed with 1. connect relies on the bootstrap and group that run sets up, so run must come
 * first.
 */
package com.lorsalin.takingtaxi.netty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorsalin.takingtaxi.activity.MainActivity2;
import com.lorsalin.takingtaxi.websocket.Action1;
import com.lorsalin.takingtaxi.utils.Constants;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import javax.net.ssl.SSLEngine;

public class NettyRunnable implements Runnable {
    private static final Charset UTF_8 = Charset.forName("utf-8");
    private Action1<ChannelFuture> opened;
    private Action1<Object> onClosed;
    private boolean isClosed = false;
    private  Context mContext;

    /**
     * onReceived is kept only by ClientHandler, while onClosed is shared between that handler and
     * the failure path in connect.
     */
    public NettyRunnable(Context context, Action1<Object> onReceived, Action1<ChannelFuture> opened, Action1<Object> onClosed) {
        this.mContext = context;
        this.opened = opened;
        this.onClosed = onClosed;
        this.clientHandler = new ClientHandler(onReceived, onClosed);
    }


    private Bootstrap b = new Bootstrap();
    private ClientHandler clientHandler;
    private EventLoopGroup workerGroup;
    private ChannelFuture f;

    @Override
    public void run() {
        // Two event-loop threads are created on each run. They are shut down when connecting
        // fails, or once the connected channel closes.
        workerGroup = new NioEventLoopGroup(2);
        // Both socket buffers are 2 * 512 * 1024 = 1,048,576 bytes, which is 1 MiB.
        b.group(workerGroup).
                channel(NioSocketChannel.class).
                option(ChannelOption.SO_SNDBUF, 2 * 512 * 1024).
                option(ChannelOption.SO_RCVBUF, 2 * 512 * 1024).
                option(ChannelOption.SO_KEEPALIVE, true);
        b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // The context is cast to Activity, so this runner must be built with an Activity
                // or channel setup fails with a ClassCastException.
                SSLEngine sslEngine = SslContextFactory.getClientContext((Activity) mContext).createSSLEngine(); //创建SSL引擎
                sslEngine.setUseClientMode(true);
                // Order matters: TLS decrypts first, then frames are cut at \n or \r\n up to the
                // same 1 MiB limit, and only then decoded as UTF-8 strings.
                ch.pipeline()
                        .addLast("ssl", new SslHandler(sslEngine))
                        .addLast(new DelimiterBasedFrameDecoder(2 * 512 * 1024, Delimiters.lineDelimiter()))
                        .addLast(new StringDecoder(UTF_8))
                        .addLast(new StringEncoder(UTF_8))
                        .addLast(clientHandler);
            }
        });
        connect();
    }

    public void connect() {
        try {
            f = b.connect(new InetSocketAddress(MainActivity2.Companion.getInstance().getIP(), Constants.INSTANCE.getPORT())).sync();
            final EventLoopGroup group = workerGroup;
            // The listener shuts down the group held in the local copy, so a later run that
            // replaces workerGroup does not change which group this channel's close releases.
            f.channel().closeFuture().addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> future) throws Exception {
                    group.shutdownGracefully();
                }
            });
            // After sync the future has already completed, so this listener runs at once.
            f.addListener(new GenericFutureListener<Future<? super Void>>() {
                @Override
                public void operationComplete(Future<? super Void> future) throws Exception {
                    if (future.isSuccess()) {

                    }
                }
            });
            opened.call(f);
        } catch (Exception e) {
            Log.e("NettyRunnable", "connect failed", e);
            // A channel that never became active fires no channelInactive, so the failure is
            // reported here as ClientHandler reports a close.
            onClosed.call(1);
            isClosed = true;
        } finally {
            // isClosed is set in the catch above; while it stays false, the group keeps running
            // for the open channel and is released by the close listener.
            if (isClosed) {
                workerGroup.shutdownGracefully();
            }
        }
    }

}
