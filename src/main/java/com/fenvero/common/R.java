package com.fenvero.common;

public final class R {
  private R() {}

  public static final class attr {
    public static final int centerColor = 2130903141;
    public static final int contentColor = 2130903182;
    public static final int contentMarginLeft = 2130903190;
    public static final int contentSize = 2130903191;
    public static final int content_gravity = 2130903193;
    public static final int contents = 2130903194;
    public static final int endColor = 2130903229;
    public static final int image = 2130903281;
    public static final int image_height = 2130903283;
    public static final int image_widget = 2130903284;
    public static final int isShowPress = 2130903297;
    public static final int left_bottom_radius = 2130903372;
    public static final int left_top_radius = 2130903373;
    public static final int miv_border_color = 2130903427;
    public static final int miv_border_overlay = 2130903428;
    public static final int miv_border_width = 2130903429;
    public static final int miv_corner_radius = 2130903430;
    public static final int miv_fill_color = 2130903431;
    public static final int miv_rotate_angle = 2130903432;
    public static final int miv_sides = 2130903433;
    public static final int type = 2130903757;
    public static final int right_bottom_radius = 2130903495;
    public static final int right_top_radius = 2130903496;
    public static final int round_left_bottom_radius = 2130903499;
    public static final int round_left_top_radius = 2130903500;
    public static final int round_radius = 2130903501;
    public static final int round_right_bottom_radius = 2130903502;
    public static final int round_right_top_radius = 2130903503;
    public static final int startColor = 2130903622;
    public static final int strokeColor = 2130903625;
    public static final int strokeSize = 2130903626;
    public static final int pressEndColor = 2130903477;
    public static final int pressStartColor = 2130903478;
    public static final int pressTextColor = 2130903479;
    public static final int radius = 2130903485;

    private attr() {}
  }
  public static final class color {
    public static final int black = 2131034147;
    public static final int purple_200 = 2131034247;
    public static final int purple_500 = 2131034248;
    public static final int purple_700 = 2131034249;
    public static final int teal_200 = 2131034283;
    public static final int teal_700 = 2131034284;
    public static final int white = 2131034322;

    private color() {}
  }
  public static final class drawable {
    public static final int ic_launcher_background = 2131166037;
    public static final int ic_launcher_foreground = 2131166038;

    private drawable() {}
  }
  public static final class mipmap {
    public static final int ic_launcher = 2131493008;
    public static final int ic_launcher_round = 2131493009;
    public static final int icon_defult_pic = 2131493102;

    private mipmap() {}
  }
  public static final class string {
    public static final int app_name = 2131689576;

    private string() {}
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] MultiImageView = {
            2130903427, 2130903428, 2130903429, 2130903430,
            2130903431, 2130903432, 2130903433, 2130903757
          };
    public static final int MultiImageView_miv_border_color = 0;
    public static final int MultiImageView_miv_border_overlay = 1;
    public static final int MultiImageView_miv_border_width = 2;
    public static final int MultiImageView_miv_corner_radius = 3;
    public static final int MultiImageView_miv_fill_color = 4;
    public static final int MultiImageView_miv_rotate_angle = 5;
    public static final int MultiImageView_miv_sides = 6;
    public static final int MultiImageView_type = 7;
    public static final int[] RoundCornerImageView = {
            2130903499, 2130903500, 2130903501, 2130903502,
            2130903503
          };
    public static final int RoundCornerImageView_round_left_bottom_radius = 0;
    public static final int RoundCornerImageView_round_left_top_radius = 1;
    public static final int RoundCornerImageView_round_radius = 2;
    public static final int RoundCornerImageView_round_right_bottom_radius = 3;
    public static final int RoundCornerImageView_round_right_top_radius = 4;
    public static final int[] gradientView = {
            2130903141, 2130903182, 2130903190, 2130903191,
            2130903193, 2130903194, 2130903229, 2130903281,
            2130903283, 2130903284, 2130903297, 2130903372,
            2130903373, 2130903477, 2130903478, 2130903479,
            2130903485, 2130903495, 2130903496, 2130903622,
            2130903625, 2130903626
          };
    public static final int gradientView_centerColor = 0;
    public static final int gradientView_contentColor = 1;
    public static final int gradientView_contentMarginLeft = 2;
    public static final int gradientView_contentSize = 3;
    public static final int gradientView_content_gravity = 4;
    public static final int gradientView_contents = 5;
    public static final int gradientView_endColor = 6;
    public static final int gradientView_image = 7;
    public static final int gradientView_image_height = 8;
    public static final int gradientView_image_widget = 9;
    public static final int gradientView_isShowPress = 10;
    public static final int gradientView_left_bottom_radius = 11;
    public static final int gradientView_left_top_radius = 12;
    public static final int gradientView_pressEndColor = 13;
    public static final int gradientView_pressStartColor = 14;
    public static final int gradientView_pressTextColor = 15;
    public static final int gradientView_radius = 16;
    public static final int gradientView_right_bottom_radius = 17;
    public static final int gradientView_right_top_radius = 18;
    public static final int gradientView_startColor = 19;
    public static final int gradientView_strokeColor = 20;
    public static final int gradientView_strokeSize = 21;
  }
}
