/*
 * Text constants for SMS fee confirmation prompts and send progress. Bracketed markers [A], [B]
 * and [C] hold the price per message, the message count and the total, and the first three texts
 * leave the purchased item empty. The string fields are not final and can be reassigned.
 */
package unnamed;

public final class SmsText {
 public static String feeNoticeFull = "短信点播,您将获取[],信息费 [A] 元/条，共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0100-5550123";
 public static String feeNoticeAlt = "短信点播,您将获取[],信息费 [A] 元/条，共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0100-5550123";
 public static String feeNoticePlain = "短信点播,您将获取[],信息费 [A] 元/条，共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0100-5550123";
 public static String feeNoticeFullVersion = "短信点播,您将获取[正式版(开启所有关卡)],信息费 [A] 元/条，共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0100-5550123";//短信提示文本 正式版
 public static String feeNoticeRevive = "短信点播,您将获取[复活],信息费 [A] 元/条，共 [B] 条,合计 [C] 元,不含通信费.点击“确认”开始享受服务,返回则不扣费.客服电话:0100-5550123";//短信提示文本 复活
 public static String freeSmsIntro = "第一条免费短信是用来接收免费游戏信息,"; // 免费短信提示文本开头

 /**
  * [A] is the number of messages already sent and [B] the number still to send.
  */
 public static String sendProgress = "当前成功发送 [A] 条,还需发送 [B] 条!";

 public static String emptyText = ""; // 空串
 /**
  * Each pair lists the positive choice first.
  */
 public static final String[] yesNoLabels = { "是", "否" };
 public static final String[] confirmCancelLabels = { "确认", "返回" };
}
