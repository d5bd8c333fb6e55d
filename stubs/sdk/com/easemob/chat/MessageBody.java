// Stand-in for the chat cloud SDK (com.easemob): the content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
