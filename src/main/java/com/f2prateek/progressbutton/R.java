package com.f2prateek.progressbutton;

public final class R {
  public static final class attr {
    public static final int circleColor = 0x7f010111;
    public static final int animating = 0x7f010118;
    public static final int innerSize = 0x7f010116;
    public static final int progressButtonStyle = 0x7f010009;
    public static final int pinned = 0x7f010117;
    public static final int progressColor = 0x7f010112;
    public static final int animationDelay = 0x7f01011a;
    public static final int animationSpeed = 0x7f010119;
    public static final int pinnedDrawable = 0x7f010113;
    public static final int shadowDrawable = 0x7f010115;
    public static final int max = 0x7f010110;
    public static final int animationStripWidth = 0x7f01011b;
    public static final int unpinnedDrawable = 0x7f010114;
    public static final int progress = 0x7f01010f;
  }
  public static final class color {
    public static final int progress_default_circle_color = 0x7f070085;
    public static final int progress_default_progress_color = 0x7f070086;
  }
  public static final class dimen {
    public static final int progress_inner_size = 0x7f0900b8;
  }
  public static final class drawable {
    public static final int pin_progress_pinned = 0x7f0201ce;
    public static final int pin_progress_shadow = 0x7f0201cf;
    public static final int pin_progress_unpinned = 0x7f0201d0;
  }
  public static final class style {
    public static final int ProgressButton = 0x7f0a00fe;
    public static final int ProgressButton_Pin = 0x7f0a00ff;
    public static final int ProgressButton_Pin_Compat = 0x7f0a001e;
  }
  public static final class styleable {
    public static final int ProgressButton_circleColor = 0x00000005;
    public static final int ProgressButton_animating = 0x0000000c;
    public static final int ProgressButton_innerSize = 0x0000000a;
    public static final int ProgressButton_pinned = 0x0000000b;
    public static final int ProgressButton_progressColor = 0x00000006;
    public static final int ProgressButton_animationDelay = 0x0000000e;
    public static final int ProgressButton_animationSpeed = 0x0000000d;
    public static final int ProgressButton_pinnedDrawable = 0x00000007;
    public static final int ProgressButton_shadowDrawable = 0x00000009;
    public static final int ProgressButton_max = 0x00000004;
    public static final int ProgressButton_animationStripWidth = 0x0000000f;
    public static final int ProgressButton_android_background = 0x00000000;
    public static final int ProgressButton_android_clickable = 0x00000002;
    public static final int ProgressButton_android_focusable = 0x00000001;
    public static final int ProgressButton_unpinnedDrawable = 0x00000008;
    public static final int ProgressButton_progress = 0x00000003;
    public static final int[] ProgressButton = {
      0x010100d4, 0x010100da, 0x010100e5, 0x7f01010f,
      0x7f010110, 0x7f010111, 0x7f010112, 0x7f010113,
      0x7f010114, 0x7f010115, 0x7f010116, 0x7f010117,
      0x7f010118, 0x7f010119, 0x7f01011a, 0x7f01011b
    };
  }
}
