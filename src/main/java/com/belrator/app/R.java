package com.belrator.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f060045;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f080077;
    public static int ic_launcher_monochrome = 0x7f080078;
    public static int jc_turismo_logo = 0x7f080079;
    public static int rutacash_mark = 0x7f080087;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int balance_breakdown_heading = 0x7f0f0020;
    public static int default_web_client_id = 0x7f0f0040;
    public static int gcm_defaultSenderId = 0x7f0f004c;
    public static int google_api_key = 0x7f0f0050;
    public static int google_app_id = 0x7f0f0051;
    public static int google_crash_reporting_api_key = 0x7f0f0052;
    public static int google_storage_bucket = 0x7f0f0053;
    public static int project_id = 0x7f0f009a;
  }

  public static final class style {
    private style() {}

    public static int Theme_BelraTor = 0x7f10010f;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;
    public static int data_extraction_rules = 0x7f120001;
    public static int file_paths = 0x7f120002;
  }
}
