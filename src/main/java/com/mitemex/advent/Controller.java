package com.mitemex.advent;

/**
 * Takes raw keycodes and named actions; isPressed takes no key.
 */
interface Controller {
  void press(final int keycode);
  void release(final int keycode);
  void moveLeft();
  void moveRight();
  void jump();
  void fire();
  String name();
  void reset();
  boolean isPressed();
}
