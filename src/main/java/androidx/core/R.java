package androidx.core;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int alpha = 2130837559;
      public static final int font = 2130837649;
      public static final int fontProviderAuthority = 2130837651;
      public static final int fontProviderCerts = 2130837652;
      public static final int fontProviderFetchStrategy = 2130837653;
      public static final int fontProviderFetchTimeout = 2130837654;
      public static final int fontProviderPackage = 2130837655;
      public static final int fontProviderQuery = 2130837656;
      public static final int fontStyle = 2130837657;
      public static final int fontVariationSettings = 2130837658;
      public static final int fontWeight = 2130837659;
      public static final int ttcIndex = 2130837897;

      private attr() {
      }
   }

   public static final class color {
      public static final int notification_action_color_filter = 2130968712;
      public static final int notification_icon_bg_color = 2130968713;
      public static final int ripple_material_light = 2130968733;
      public static final int secondary_text_default_material_light = 2130968743;

      private color() {
      }
   }

   public static final class dimen {
      public static final int compat_button_inset_horizontal_material = 2131034210;
      public static final int compat_button_inset_vertical_material = 2131034211;
      public static final int compat_button_padding_horizontal_material = 2131034212;
      public static final int compat_button_padding_vertical_material = 2131034213;
      public static final int compat_control_corner_material = 2131034214;
      public static final int compat_notification_large_icon_max_height = 2131034215;
      public static final int compat_notification_large_icon_max_width = 2131034216;
      public static final int notification_action_icon_size = 2131034235;
      public static final int notification_action_text_size = 2131034236;
      public static final int notification_big_circle_margin = 2131034237;
      public static final int notification_content_margin_start = 2131034238;
      public static final int notification_large_icon_height = 2131034239;
      public static final int notification_large_icon_width = 2131034240;
      public static final int notification_main_column_padding_top = 2131034241;
      public static final int notification_media_narrow_margin = 2131034242;
      public static final int notification_right_icon_size = 2131034243;
      public static final int notification_right_side_padding_top = 2131034244;
      public static final int notification_small_icon_background_padding = 2131034245;
      public static final int notification_small_icon_size_as_large = 2131034246;
      public static final int notification_subtext_size = 2131034247;
      public static final int notification_top_pad = 2131034248;
      public static final int notification_top_pad_large_text = 2131034249;

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int notification_action_background = 2131099793;
      public static final int notification_bg = 2131099794;
      public static final int notification_bg_low = 2131099795;
      public static final int notification_bg_low_normal = 2131099796;
      public static final int notification_bg_low_pressed = 2131099797;
      public static final int notification_bg_normal = 2131099798;
      public static final int notification_bg_normal_pressed = 2131099799;
      public static final int notification_icon_background = 2131099800;
      public static final int notification_template_icon_bg = 2131099801;
      public static final int notification_template_icon_low_bg = 2131099802;
      public static final int notification_tile_bg = 2131099803;
      public static final int notify_panel_notification_icon_bg = 2131099804;

      private drawable() {
      }
   }

   public static final class id {
      public static final int action_container = 2131230733;
      public static final int action_divider = 2131230735;
      public static final int action_image = 2131230736;
      public static final int action_text = 2131230742;
      public static final int actions = 2131230743;
      public static final int async = 2131230751;
      public static final int blocking = 2131230759;
      public static final int chronometer = 2131230778;
      public static final int forever = 2131230814;
      public static final int icon = 2131230825;
      public static final int icon_group = 2131230827;
      public static final int info = 2131230834;
      public static final int italic = 2131230837;
      public static final int line1 = 2131230857;
      public static final int line3 = 2131230858;
      public static final int normal = 2131230870;
      public static final int notification_background = 2131230871;
      public static final int notification_main_column = 2131230872;
      public static final int notification_main_column_container = 2131230873;
      public static final int right_icon = 2131230891;
      public static final int right_side = 2131230892;
      public static final int tag_transition_group = 2131230944;
      public static final int tag_unhandled_key_event_manager = 2131230945;
      public static final int tag_unhandled_key_listeners = 2131230946;
      public static final int text = 2131230947;
      public static final int text2 = 2131230948;
      public static final int time = 2131230952;
      public static final int title = 2131230953;

      private id() {
      }
   }

   public static final class integer {
      public static final int status_bar_notification_info_maxnum = 2131296262;

      private integer() {
      }
   }

   public static final class layout {
      public static final int notification_action = 2131361836;
      public static final int notification_action_tombstone = 2131361837;
      public static final int notification_template_custom_big = 2131361838;
      public static final int notification_template_icon_group = 2131361839;
      public static final int notification_template_part_chronometer = 2131361840;
      public static final int notification_template_part_time = 2131361841;

      private layout() {
      }
   }

   public static final class string {
      public static final int status_bar_notification_info_overflow = 2131624168;

      private string() {
      }
   }

   public static final class style {
      public static final int TextAppearance_Compat_Notification = 2131689713;
      public static final int TextAppearance_Compat_Notification_Info = 2131689714;
      public static final int TextAppearance_Compat_Notification_Line2 = 2131689715;
      public static final int TextAppearance_Compat_Notification_Time = 2131689716;
      public static final int TextAppearance_Compat_Notification_Title = 2131689717;
      public static final int Widget_Compat_NotificationActionContainer = 2131689821;
      public static final int Widget_Compat_NotificationActionText = 2131689822;

      private style() {
      }
   }

   public static final class styleable {
      public static final int[] ColorStateListItem;
      public static final int ColorStateListItem_alpha = 2;
      public static final int ColorStateListItem_android_alpha = 1;
      public static final int ColorStateListItem_android_color = 0;
      public static final int[] FontFamily = new int[]{2130837651, 2130837652, 2130837653, 2130837654, 2130837655, 2130837656};
      public static final int[] FontFamilyFont;
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      public static final int[] GradientColor;
      public static final int[] GradientColorItem;
      public static final int GradientColorItem_android_color = 0;
      public static final int GradientColorItem_android_offset = 1;
      public static final int GradientColor_android_centerColor = 7;
      public static final int GradientColor_android_centerX = 3;
      public static final int GradientColor_android_centerY = 4;
      public static final int GradientColor_android_endColor = 1;
      public static final int GradientColor_android_endX = 10;
      public static final int GradientColor_android_endY = 11;
      public static final int GradientColor_android_gradientRadius = 5;
      public static final int GradientColor_android_startColor = 0;
      public static final int GradientColor_android_startX = 8;
      public static final int GradientColor_android_startY = 9;
      public static final int GradientColor_android_tileMode = 6;
      public static final int GradientColor_android_type = 2;

      static {
         FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837649, 2130837657, 2130837658, 2130837659, 2130837897};
         GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
         ColorStateListItem = new int[]{16843173, 16843551, 2130837559};
         GradientColorItem = new int[]{16843173, 16844052};
      }

      private styleable() {
      }
   }
}
