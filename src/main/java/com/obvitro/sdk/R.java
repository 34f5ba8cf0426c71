package com.obvitro.sdk;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int progress_bar=0x7f090264;
    public static final int title=0x7f09032d;
    public static final int web_oauth_container=0x7f090372;
  }
  public static final class string {
    private string() {}

    public static final int app_name=0x7f1000a5;
  }
  public static final class drawable {
    private drawable() {}

    public static final int greybubble_background=0x7f0800e7;
    public static final int greybubble_background_edit=0x7f0800e8;
    public static final int greybubble_background_pressed=0x7f0800e9;
    public static final int greybubble_background_states=0x7f0800ea;
  }
  public static final class layout {
    private layout() {}

    public static final int oauth_fragment=0x7f0c009f;
  }
  public static final class dimen {
    private dimen() {}

    public static final int bubble_country_text_size=0x7f07005a;
    public static final int bubble_h_spacing=0x7f07005b;
    public static final int bubble_padding=0x7f07005c;
    public static final int bubble_radius=0x7f07005d;
    public static final int bubble_text_size=0x7f07005e;
    public static final int bubble_v_spacing=0x7f07005f;
  }
  public static final class styleable {
    private styleable() {}

    public static final int[] RowLayout={
      0x01010114, 0x01010115
    };
    public static final int RowLayout_android_horizontalSpacing=0;
    public static final int RowLayout_android_verticalSpacing=1;
  }
}
