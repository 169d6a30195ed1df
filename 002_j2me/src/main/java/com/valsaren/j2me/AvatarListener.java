/*
 * Callback contract for receiving a chosen avatar image together with its id.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Image;

public interface AvatarListener {
  public void setAvatar(Image avatarImage, short avatarId);
}
