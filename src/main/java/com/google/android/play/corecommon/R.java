package com.google.android.play.corecommon;

public final class R {

  /** Hide constructor since this is a constants only class. */
  private R() {}

  public static final class style {
    public static final int Theme_PlayCore_Transparent = 2131951929;

    private style() {}
  }
}
