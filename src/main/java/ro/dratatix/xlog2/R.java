package ro.dratatix.xlog2;

public final class R {
  private R() {
  }

  public static final class color {
    public static int ic_launcher_background = 0x7f020004;

    public static int window_background = 0x7f020009;

    private color() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_foreground = 0x7f080001;

    public static int ic_launcher_round = 0x7f080002;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f090001;

    public static int menu_export_adif = 0x7f090002;

    public static int menu_import_adif = 0x7f090003;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Xlog2 = 0x7f0a000a;

    private style() {
    }
  }
}
