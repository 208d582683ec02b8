/*
 * Builds modal overlays on a dimmed full-screen color layer, chosen by an integer type passed to
 * showPopup. The character-change warning and the two hint screens are drawn as cocos2d nodes and
 * attached to the running scene. The out-of-money choice instead opens a native Android dialog on
 * the UI thread, and the remove-ads type only requests a notification, so neither of those is
 * attached. The static isActive and currentDisplayedType flags are shared by every instance.
 * removePopup reads currentDisplayedType so that closing the controls hint opens the game-goals
 * hint next.
 */
package com.hg.bulldozer.objects;

import android.app.Dialog;
import android.graphics.Paint.Align;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCMenu;
import com.hg.android.cocos2d.CCMenuItem.CCMenuItemImage;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.mg.MoreGames;
import com.hg.android.mg.notifications.RemoveAdsNotification;
import com.hg.bulldozer.Main;
import com.hg.bulldozer.R;
import com.hg.bulldozer.scenes.CharacterCreationScene;
import com.hg.bulldozer.scenes.PowerUpSelection;
import com.hg.bulldozer.utils.Configuration;
import com.hg.bulldozer.utils.LabelTTF;
import com.hg.bulldozer.utils.SponsorPayHelper;
import com.hg.bulldozer.utils.Tb;

import java.util.Locale;

/**
 * Also acts as the click listener for the three buttons of the native out-of-money dialog.
 */
public class Popup extends CCLayerColor implements OnClickListener {

	private Dialog dialog;

	/**
	 * Set true by showPopup only for attached types, and cleared by removePopup and goToCharSel.
	 */
	public static boolean isActive = false;

	public final static int TYPE_CHARACTER_CHANGE_WARNING = 0;
	public final static int TYPE_HINTSCREEN_CONTROLS = 1;
	public final static int TYPE_HINTSCREEN_GAMEGOALS = 2;
	public final static int TYPE_YOU_ARE_BROKE = 3;
	public final static int TYPE_REMOVE_ADS = 4;
	/**
	 * Holds the hint screen currently shown, or -1. Only the two hint builders set it, and
	 * removePopup resets it to -1 unless it is chaining on from the controls hint.
	 */
	public static int currentDisplayedType = -1;

	/**
	 * This is the base z-order. Panels sit at 5 (Z_ELEMENT - +5 evaluates to 10 - 5), shadows and
	 * the warning box at 9, and text and menus at 10.
	 */
	private int Z_ELEMENT = 10;

	/**
	 * The constructor already builds or launches the content, so every type takes effect here.
	 * Only the three scene-drawn types are added, at z Integer.MAX_VALUE - 1, so they draw above
	 * scene children with lower z.
	 */
	public static void showPopup(int type) {
		Popup mPU = new Popup(type);

		// add the hint screen to the current scene
		if (type != TYPE_REMOVE_ADS && type != TYPE_YOU_ARE_BROKE) {
			CCDirector.sharedDirector().runningScene()
					.addChild(mPU, Integer.MAX_VALUE - 1);

			isActive = true;
		}

	}

	/**
	 * Lays out the game-goals card: a rotated title with a faint offset shadow, two localized text
	 * labels placed per locale, and an invisible full-screen button that closes it on any tap.
	 */
	private void createGamegoalHintScreen() {
		CCSprite backpanel = CCSprite.spriteWithSpriteFrameName("hint_2.png");
		backpanel.setPosition(Tb.w / 2.0f,
				Tb.h / 2.0f);
		addChild(backpanel, Z_ELEMENT - +5);

		LabelTTF textShadow, labelHead;
		// Russian uses a smaller display font, and the title's y is scaled to 90% of the gap above
		// it. For example, panel height 300 and label height 40 give (300 - 40) * 0.9 = 234
		// instead of 260.
		if (Main.isRussian) {
			labelHead = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEGOALS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/RuslanDisplay.ttf", 20, new ccColor3B(113, 43, 0));

			textShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEGOALS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/RuslanDisplay.ttf", 20, new ccColor3B(0, 0, 0));
			labelHead.setPosition(
					labelHead.contentSize().width / 2.0f + 40,
					(backpanel.contentSize().height - labelHead.contentSize().height)
							* 0.9f);
			textShadow
					.setPosition(labelHead.contentSize().width / 2.0f + 42,
							(backpanel.contentSize().height
									- labelHead.contentSize().height - 5.0f)
									* 0.9f);
		} else {
			labelHead = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEGOALS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/PermanentMarker.ttf", 33, new ccColor3B(113, 43, 0));
			textShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.GAMEGOALS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/PermanentMarker.ttf", 33, new ccColor3B(0, 0, 0));
			labelHead.setPosition(
					labelHead.contentSize().width / 2.0f + 40,
					backpanel.contentSize().height
							- labelHead.contentSize().height);
			textShadow
					.setPosition(labelHead.contentSize().width / 2.0f + 42,
							backpanel.contentSize().height
									- labelHead.contentSize().height - 5.0f);
		}

		labelHead.setColor(new ccColor3B(255, 204, 0));
		labelHead.setRotation(-7.0f);
		backpanel.addChild(labelHead, Z_ELEMENT);

		// The shadow sits 2 right of and 5 below the title, one z under it and at opacity 50,
		// which gives a drop-shadow effect.
		textShadow.setColor(new ccColor3B(0, 0, 0));
		textShadow.setOpacity(50);
		textShadow.setRotation(-7.0f);

		backpanel.addChild(textShadow, Z_ELEMENT - 1);

		// A full-screen menu item built from two empty sprites catches a tap anywhere and invokes
		// removePopup by its name string, so that method must keep this name.
		CCMenuItemImage closeLayer = CCMenuItemImage.itemFromNormalSprite_3(
				CCSprite.node(CCSprite.class), CCSprite.node(CCSprite.class),
				this, "removePopup");
		CGSize menuSize = new CGSize();
		menuSize.set(Tb.w, Tb.h);
		closeLayer.setContentSize(menuSize);
		closeLayer.setAnchorPoint(0, 0);
		CCMenu transparentClosingButton = CCMenu.menuWithItems(closeLayer);
		transparentClosingButton.setPosition(0, 0);
		addChild(transparentClosingButton);

		LabelTTF labelText = Tb.getLabel(
				ResHandler.getString(R.string.BEAT_THE_SCORE),
				backpanel.contentSize().width * 0.4f, "fonts/PassionOne-Bold.ttf",
				20, new ccColor3B(255, 255, 255));
		labelText.setColor(new ccColor3B(0, 0, 0));
		labelText.setPosition(30, 30);
		labelText.setAnchorPoint(0, 0);
		labelText.setRotation(-7.0f);
		backpanel.addChild(labelText, Z_ELEMENT);

		// Russian text wraps at 0.6 of the panel width instead of 0.4.
		if (Main.isRussian) {
			labelText = Tb
					.getLabel(ResHandler
							.getString(R.string.DESTROY_WITHIN_TIMELIMIT),
							backpanel.contentSize().width * 0.6f,
							"fonts/PassionOne-Bold.ttf", 20, new ccColor3B(
									255, 255, 255));
		} else {
			labelText = Tb
					.getLabel(ResHandler
							.getString(R.string.DESTROY_WITHIN_TIMELIMIT),
							backpanel.contentSize().width * 0.4f,
							"fonts/PassionOne-Bold.ttf", 20, new ccColor3B(
									255, 255, 255));
		}

		labelText.setColor(new ccColor3B(0, 0, 0));
		// The label is anchored bottom-right, so x is its right edge. German and Italian raise it
		// to y 60, Russian to y 56 flush with the panel edge, and other languages use y 40.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.GERMAN.toString())) {
			labelText.setPosition(backpanel.contentSize().width - 30, 60);
		} else if (Locale.getDefault().getLanguage()
				.equals(Locale.ITALIAN.toString())) {
			labelText.setPosition(backpanel.contentSize().width - 30, 60);
		} else if (Locale.getDefault().getLanguage()
				.equals(Configuration.l_russia.toString())) {
			labelText.setPosition(backpanel.contentSize().width, 56);
		} else {
			labelText.setPosition(backpanel.contentSize().width - 30, 40);
		}

		labelText.setAnchorPoint(1, 0);

		labelText.setRotation(-7.0f);

		backpanel.addChild(labelText, Z_ELEMENT);

		// On the 320x240 layout the panel and its child labels shrink to 85%; the close layer,
		// which is on the overlay, does not.
		if (Tb.is320x240Device) {
			backpanel.setScale(0.85f);
		}

		currentDisplayedType = TYPE_HINTSCREEN_GAMEGOALS;
	}

	/**
	 * Builds the controls card like the game-goals card. It has a centered title, two instruction
	 * labels, and a large "or" label placed on the overlay between them.
	 */
	private void createControlsHintScreen() {
		CCSprite backpanel = CCSprite.spriteWithSpriteFrameName("hint_1.png");
		backpanel.setPosition(Tb.w / 2.0f,
				Tb.h / 2.0f);
		addChild(backpanel, Z_ELEMENT - +5);

		LabelTTF textShadow, labelHead;

		if (Main.isRussian) {
			labelHead = LabelTTF.labelWithString(
					ResHandler.getString(R.string.CONTROLS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/RuslanDisplay.ttf", 20, new ccColor3B(113, 43, 0));

			textShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.CONTROLS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/RuslanDisplay.ttf", 20, new ccColor3B(0, 0, 0));
			labelHead.setPosition(
					backpanel.contentSize().width / 2,
					(backpanel.contentSize().height - labelHead
							.contentSize().height) * 0.9f);
			textShadow.setPosition(
					backpanel.contentSize().width / 2 + 2,
					(backpanel.contentSize().height - labelHead
							.contentSize().height - 5.0f) * 0.9f);
		} else {
			labelHead = LabelTTF.labelWithString(
					ResHandler.getString(R.string.CONTROLS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/PermanentMarker.ttf", 33, new ccColor3B(113, 43, 0));
			textShadow = LabelTTF.labelWithString(
					ResHandler.getString(R.string.CONTROLS),
					backpanel.contentSize().width * 0.9f, Align.CENTER,
					"fonts/PermanentMarker.ttf", 33, new ccColor3B(0, 0, 0));
			labelHead.setPosition(
					backpanel.contentSize().width / 2,
					backpanel.contentSize().height
							- labelHead.contentSize().height);
			textShadow
					.setPosition(backpanel.contentSize().width / 2 + 2,
							backpanel.contentSize().height
									- labelHead.contentSize().height - 5.0f);
		}

		labelHead.setColor(new ccColor3B(255, 204, 0));
		labelHead.setRotation(-7.0f);
		backpanel.addChild(labelHead, Z_ELEMENT);

		textShadow.setColor(new ccColor3B(0, 0, 0));
		textShadow.setOpacity(50);
		textShadow.setRotation(-7.0f);

		backpanel.addChild(textShadow, Z_ELEMENT - 1);

		CCMenuItemImage closeLayer = CCMenuItemImage.itemFromNormalSprite_3(
				CCSprite.node(CCSprite.class), CCSprite.node(CCSprite.class),
				this, "removePopup");
		CGSize menuSize = new CGSize();
		menuSize.set(Tb.w, Tb.h);
		closeLayer.setContentSize(menuSize);
		closeLayer.setAnchorPoint(0, 0);
		CCMenu transparentClosingButton = CCMenu.menuWithItems(closeLayer);
		transparentClosingButton.setPosition(0, 0);
		addChild(transparentClosingButton);

		// Defaults for the top label's offset factor, wrap width and font size. They are adjusted
		// below for Russian and for several locales matched by the device's default language code.
		float yOffsetTopLabel = 1.1f;
		float textWidthMultiplier = 0.4f;
		int fontSize = 20;
		if (Main.isRussian) {
			if (Tb.is320x240Device) {
				textWidthMultiplier = 0.45f;
				yOffsetTopLabel = 1.2f;
				fontSize = 18;
			} else {
				textWidthMultiplier = 0.45f;
				yOffsetTopLabel = 1.8f;
				fontSize = 14;
			}
		}
		if (Locale.getDefault().getLanguage()
				.equals(Locale.GERMAN.toString())) {
			if (Tb.is320x240Device) {
				yOffsetTopLabel = 1.2f;
			}
			yOffsetTopLabel = 1.2f;
		}
		if (Locale.getDefault().getLanguage()
				.equals(Locale.FRENCH.toString())) {
			yOffsetTopLabel = 0.8f;
		}
		if (Locale.getDefault().getLanguage()
				.equals(Configuration.l_portugese.toString())) {
			yOffsetTopLabel = 1.0f;
		}

		if (Locale.getDefault().getLanguage()
				.equals(Configuration.l_spanish.toString())) {
			yOffsetTopLabel = 0.9f;
			fontSize = 18;
		}
		if (Locale.getDefault().getLanguage()
				.equals(Locale.ITALIAN.toString())) {
			yOffsetTopLabel = 0.9f;
			fontSize = 18;
		}
		// An empty language code matches none of the locales above and keeps the defaults; it is
		// only logged.
		if (Locale.getDefault().getLanguage().length() == 0) {
			Log.e("Popup.createControlsHintScreen", "Warning! Empty String!");
		}
		LabelTTF labelText = Tb
				.getLabel(ResHandler.getString(R.string.SWIPE_OVER_SCREEN),
						backpanel.contentSize().width * textWidthMultiplier,
						"fonts/PassionOne-Bold.ttf", fontSize, new ccColor3B(
								255, 255, 255));
		labelText.setColor(new ccColor3B(0, 0, 0));
		labelText.setPosition(30, Tb.h * 0.55f);
		labelText.setAnchorPoint(0, 0.5f);
		labelText.setRotation(-7.0f);
		backpanel.addChild(labelText, Z_ELEMENT);

		labelText = Tb.getLabel(
				ResHandler.getString(R.string.HOLD_FOR_DPAD),
				backpanel.contentSize().width * textWidthMultiplier,
				"fonts/PassionOne-Bold.ttf", fontSize, new ccColor3B(255, 255,
						255));
		labelText.setColor(new ccColor3B(0, 0, 0));
		// The label is anchored top-right, so its top edge sits yOffsetTopLabel label-heights
		// below the panel top. For example, panel height 300, label height 40 and offset 1.2 give
		// y = 300 - 48 = 252.
		labelText.setPosition(backpanel.contentSize().width - 30,
				backpanel.contentSize().height - labelText.contentSize().height
						* yOffsetTopLabel);
		labelText.setAnchorPoint(1, 1);
		labelText.setRotation(-7.0f);
		backpanel.addChild(labelText, Z_ELEMENT);

		// This label is added to the overlay, not the panel, so its position is in screen
		// coordinates and it is not scaled on 320x240 devices.
		labelText = Tb.getLabel(
				ResHandler.getString(R.string.OR),
				backpanel.contentSize().width * 0.4f, "fonts/PassionOne-Bold.ttf",
				38, new ccColor3B(0, 0, 0));
		labelText.setColor(new ccColor3B(255, 255, 255));

		labelText.setRotation(-7.0f);
		// Italian and large-screen Russian lower it to 90% of mid-height, and small-screen Russian
		// to 80%.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.ITALIAN.toString())) {

			labelText.setPosition(Tb.w / 2.0f,
					Tb.h / 2.0f * 0.9f);
		} else if (Main.isRussian && !Tb.is320x240Device) {
			labelText.setPosition(Tb.w / 2.0f,
					Tb.h / 2.0f * 0.9f);
		} else if (Main.isRussian && Tb.is320x240Device) {
			labelText.setPosition(Tb.w / 2.0f,
					Tb.h / 2.0f * 0.8f);
		} else {
			labelText.setPosition(Tb.w / 2.0f,
					Tb.h / 2.0f);
		}
		addChild(labelText, Z_ELEMENT);

		if (Tb.is320x240Device) {
			backpanel.setScale(0.85f);
		}

		currentDisplayedType = TYPE_HINTSCREEN_CONTROLS;
	}

	/**
	 * Forward action of the character-change warning, invoked by name from its accept button. It
	 * detaches the overlay and clears isActive before replacing the scene with character creation.
	 */
	public void goToCharSel() {
		removeFromParentAndCleanup(true);

		isActive = false;
		CCDirector.sharedDirector().replaceScene(
				CharacterCreationScene.node(CharacterCreationScene.class));
	}

	/**
	 * Closes an attached overlay; it is invoked by name from the hint close layer and the
	 * warning's reject button.
	 */
	public void removePopup() {
		removeFromParentAndCleanup(true);

		isActive = false;
		
		// The controls and goals hints form a sequence: closing the controls hint at once shows
		// the goals hint, which sets currentDisplayedType itself. Closing anything else resets it
		// to -1.
		if(currentDisplayedType == TYPE_HINTSCREEN_CONTROLS) {
			showPopup(TYPE_HINTSCREEN_GAMEGOALS);
		} else {
			currentDisplayedType = -1;
		}
	}

	/**
	 * Builds a centered box with wrapped info text at 58% of its height. Its two menu buttons take
	 * their actions as method names on this popup, with accept at the bottom-right and reject at
	 * the bottom-left.
	 */
	private void createCharacterChangeWarning(String info,
			String buttonForwardName, String buttonBackName) {
		CCSprite popupBox = CCSprite.spriteWithSpriteFrameName("popup_box.png");
		popupBox.setPosition(Tb.w / 2.0f,
				Tb.h / 2.0f);
		addChild(popupBox, Z_ELEMENT - 1);

		float textWidthMultiplier = 0.9f;

		LabelTTF labelInfo = Tb.getLabel(info,
				popupBox.contentSize().width * textWidthMultiplier,
				"fonts/PassionOne-Bold.ttf", 25, new ccColor3B(0, 0, 0));
		labelInfo.setPosition(popupBox.contentSize().width / 2,
				popupBox.contentSize().height * 0.58f);

		popupBox.addChild(labelInfo, Z_ELEMENT);

		// The same frame serves as both the normal and the selected image, so the button shows no
		// pressed look.
		CCSprite buttonBackNormal = CCSprite
				.spriteWithSpriteFrameName("popup_reject.png");
		CCSprite buttonBackSelected = CCSprite
				.spriteWithSpriteFrameName("popup_reject.png");
		CCMenuItemImage buttonBack = CCMenuItemImage.itemFromNormalSprite_3(
				buttonBackNormal, buttonBackSelected, this, buttonBackName);
		buttonBack.setScale(0.9f);
		buttonBack.setAnchorPoint(0f, 0f);
		buttonBack.setPosition(20, 20);

		CCSprite buttonForwardNormal = CCSprite
				.spriteWithSpriteFrameName("popup_accept.png");
		CCSprite buttonForwardSelected = CCSprite
				.spriteWithSpriteFrameName("popup_accept.png");
		CCMenuItemImage buttonForward = CCMenuItemImage.itemFromNormalSprite_3(
				buttonForwardNormal, buttonForwardSelected, this,
				buttonForwardName);
		buttonForward.setScale(0.9f);
		buttonForward.setAnchorPoint(1f, 0f);
		buttonForward.setPosition(popupBox.contentSize().width - 20, 20);

		CCMenu menu = CCMenu.menuWithItems(CCMenu.class, buttonForward,
				buttonBack);
		menu.setPosition(0, 0);

		popupBox.addChild(menu, Z_ELEMENT);
	}

	/**
	 * Fills the whole screen with near-black at alpha 200 of 255, then builds content for the
	 * type. An unknown type leaves just the dim layer.
	 */
	private Popup(int type) {
		initWithColor(new ccColor4B(10, 10, 10, 200),
				Tb.w, Tb.h);
		setPosition(0, 0);
		setAnchorPoint(0, 0);
		// build the content for the requested type
		switch (type) {

		case TYPE_CHARACTER_CHANGE_WARNING:
			String info = ResHandler.getString(R.string.CHARACTER_CHANGE);
			String buttonForwardName = "goToCharSel";
			String buttonBackName = "removePopup";
			createCharacterChangeWarning(info, buttonForwardName, buttonBackName);
			break;
		case TYPE_HINTSCREEN_CONTROLS:
			createControlsHintScreen();
			break;
		case TYPE_HINTSCREEN_GAMEGOALS:
			createGamegoalHintScreen();
			break;
		case TYPE_YOU_ARE_BROKE:
			createYourBrokeDialog();
			break;
		case TYPE_REMOVE_ADS:
			createRemoveAddsDialog();
			break;
		default:
			break;

		}

	}

	/**
	 * No cocos content is built; the request goes to the MoreGames notification system with
	 * Main.instance as context.
	 */
	private void createRemoveAddsDialog() {
		MoreGames.Notifications.requestNotification(Main.instance,
				RemoveAdsNotification.class);
	}

	private void createYourBrokeDialog() {
		// Android dialogs and views must be built on the UI thread, so construction is posted
		// there. The dialog field stays null until the posted task runs.
		Main.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new Dialog(Main.instance);
				// The window feature must be requested before setContentView, since Android
				// rejects feature requests once content has been added.
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
				dialog.setContentView(R.layout.your_broke);
				dialog.setTitle(R.string.POWERUP_MONEY_QUESTION_1);
				dialog.getWindow().setFeatureDrawableResource(
						Window.FEATURE_LEFT_ICON,
						android.R.drawable.ic_dialog_info);
				Button bt_refuse = (Button) dialog
						.findViewById(R.id.iDontWantMoneyForFree);
				Button bt_sponsorpay = (Button) dialog
						.findViewById(R.id.getMoneyForFree);
				Button bt_inapp = (Button) dialog
						.findViewById(R.id.getMoneyByPaying);
				// All three buttons share this popup as listener, and onClick tells them apart by
				// view id.
				bt_refuse.setOnClickListener(Popup.this);
				bt_sponsorpay.setOnClickListener(Popup.this);
				bt_inapp.setOnClickListener(Popup.this);

				bt_refuse.setText(R.string.POWERUP_MONEY_NO);
				bt_sponsorpay.setText(R.string.T_REMOVE_ADS_YES_FREE);
				bt_inapp.setText(R.string.T_REMOVE_ADS_YES_PAY);

				dialog.show();
			}
		});
	}

	/**
	 * Each matching branch dismisses the dialog before doing its own action.
	 */
	@Override
	public void onClick(View v) {
		int wasClicked = v.getId();
		if (wasClicked == R.id.iDontWantMoneyForFree) {
			dialog.dismiss();
		}
		if (wasClicked == R.id.getMoneyForFree) {
			dialog.dismiss();
			SponsorPayHelper.sponsorPayOfferWall();
		}
		if (wasClicked == R.id.getMoneyByPaying) {
			dialog.dismiss();
			if (CCDirector.sharedDirector().runningScene() instanceof PowerUpSelection) {
				// Scene work belongs to the GL thread, so the shop navigation is posted there and
				// re-reads the running scene when it runs.
				Main.instance.runOnGlThread(new Runnable() {
					@Override
					public void run() {
						((PowerUpSelection) CCDirector.sharedDirector()
								.runningScene()).onClickGoToShop();
					}
				});
			} else {
				// The pay option only works from the power-up selection scene. From any other
				// scene the click throws, after the dialog is already dismissed.
				throw new IllegalArgumentException(
						"not enough money Dialog shall only be used in PowerupSelection because reordering Scenes is no fun :-)");
			}
		}
	}
}
