/*
 * Shows a Form with a fee notice, for the full version when id is 3 and for revival otherwise. On
 * confirm it sends COUNT text messages on a separate thread. Only if every send succeeds does it
 * record the purchase or add REVIVE_TIME to the game clock, and then return to the canvas. Back
 * returns without sending; for id 3 it first starts the return to the main menu.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信计费界面: show(3) 购买正式版, show(4) 复活. 确认后发送短信, 全部发送成功才生效; 返回则不扣费.
 */
public final class SmsScreens implements CommandListener, Runnable {
	/** 每条信息费(元) */
	private static final int PRICE = 2;
	/** 短信条数 */
	private static final int COUNT = 2;
	/** 发送号码 */
	private static final String NUMBER = "5550100";
	/** 短信内容 */
	private static final String TEXT = "BUY";
	/** 复活返还的秒数 */
	private static final int REVIVE_TIME = 90;
	private static final String SEND_FAILED = "发送失败!";

	private Command confirm = new Command(SmsText.confirmCancelLabels[0], Command.OK, 1);
	private Command back = new Command(SmsText.confirmCancelLabels[1], Command.BACK, 1);
	private Form form;
	private int id;

	/** 显示计费界面 */
	public final void show(int id) {
		this.id = id;
		String notice = id == 3 ? SmsText.feeNoticeFullVersion : SmsText.feeNoticeRevive;
		// The placeholders come from the constants: with 2 per message and 2 messages, [A] becomes
		// 2, [B] 2 and [C] 4.
		notice = Engine.textDrawer.replace(notice, "[A]", String.valueOf(PRICE));
		notice = Engine.textDrawer.replace(notice, "[B]", String.valueOf(COUNT));
		notice = Engine.textDrawer.replace(notice, "[C]", String.valueOf(PRICE * COUNT));
		form = new Form("");
		form.append(notice);
		form.addCommand(confirm);
		form.addCommand(back);
		form.setCommandListener(this);
		Display.getDisplay(BF_MIDlet.instance).setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == confirm) {
			// Removing confirm stops a second press from starting another sending thread.
			form.removeCommand(confirm);
			new Thread(this).start();
		} else {
			if (id == 3) {
				BF_MIDlet.instance.returnToMenu();
			}
			backToGame();
		}
	}

	/** 发送短信, 每条之后显示进度 */
	public final void run() {
		try {
			for (int i = 1; i <= COUNT; i++) {
				MessageConnection connection = (MessageConnection) Connector.open("sms://" + NUMBER);
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(TEXT);
				connection.send(message);
				connection.close();
				String progress = Engine.textDrawer.replace(SmsText.sendProgress, "[A]", String.valueOf(i));
				form.deleteAll();
				// After message i the form shows i sent and COUNT - i left; after the first of
				// two, that is 1 and 1.
				form.append(Engine.textDrawer.replace(progress, "[B]", String.valueOf(COUNT - i)));
			}
		} catch (Exception e) {
			Engine.log("SmsScreens send : " + e);
			form.deleteAll();
			form.append(SEND_FAILED);
			// On any failure the form keeps showing the error with only back left, and nothing is
			// granted even if some messages were sent.
			return;
		}
		if (id == 3) {
			SaveStore.getInstance().setSecondary(1);
		} else {
			BF_MIDlet.canvas.gameLogic.adjustTime(REVIVE_TIME);
		}
		backToGame();
	}

	/** 回到画布, 帧循环继续 */
	private void backToGame() {
		Display.getDisplay(BF_MIDlet.instance).setCurrent(BF_MIDlet.canvas);
		BF_MIDlet.canvas.switched = false;
	}
}
