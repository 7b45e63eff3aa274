/*
 * Netty handler at the end of a string pipeline. It hands each received line to onReceived and
 * logs exceptions. On disconnect it calls onClosed with 1 and closes the channel.
 */
package com.lorsalin.takingtaxi.netty;

import android.util.Log;

import com.lorsalin.takingtaxi.websocket.Action1;
import com.lorsalin.takingtaxi.socket.TPMsg;
import com.lorsalin.takingtaxi.utils.Logger;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

public class ClientHandler extends SimpleChannelInboundHandler<String> {
    private Action1<Object> onReceived;
    private Action1<Object> onClosed;

    public ClientHandler(Action1<Object> onReceived, Action1<Object> onClosed) {
        this.onReceived = onReceived;
        this.onClosed = onClosed;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        onOpend();
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
        try {
            if (msg != null) {
                onReceived.call(msg);
            }
        } finally {
            // Strings are not reference counted, so this release has no effect here; the finally
            // block still runs if onReceived throws.
            ReferenceCountUtil.release(msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The superclass passes the exception on to the next handler before it is logged.
        super.exceptionCaught(ctx, cause);
        Logger.INSTANCE.e("exceptionCaught -- " + Log.getStackTraceString(cause));
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.INSTANCE.e("channelInactive");
        // This is the same value 1 that NettyRunnable sends on a failed connect, so a listener
        // sees both outcomes the same way.
        onClosed.call(1);
        ctx.channel().close();
    }

    public void onOpend() {
    }

    public void send(TPMsg msg, Channel channel) throws Exception {

    }
}
