/*
 * Keyboard is an on-screen keyboard view that types into a set of text fields through their
 * InputConnections instead of the system input method. attachToFields inflates the key layout
 * once, opens a connection for each field and picks the focused one as the target. Key clicks then
 * go through onClick, which commits text, deletes, moves the cursor, toggles shift or swaps
 * layouts. The Next and Prev buttons walk fieldViews, switching the target connection and
 * selection highlight. Focus memory (lastFocused), the shift state and the visible letters layout
 * (lettersLayout) are shared across these paths, and language choice swaps which letters layout is
 * shown.
 */
package com.obrora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utils.AppConfig;
import com.olatv.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Keyboard extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept from construction and used for layout inflation, string lookups, dialogs and the input
	 * method service.
	 */
	private final Context context;

	/**
	 * Stays EN when the configured language code matches none of the handled values.
	 */
	private Lang currentLang = Lang.EN;

	/**
	 * Keeps the focused field drawn as pressed while the keyboard is attached,
	 * re-posting itself every 50 ms.
	 */
	class KeyRepeater implements Runnable {
		/**
		 * True while a run is posted, so start() cannot begin a second repeating loop; reset once
		 * the view is detached.
		 */
		boolean scheduled = false;

		public void start() {
			if (scheduled)
				return;
			run();
		}

		/**
		 * Toggling pressed off and then on changes the drawable state even if the view was already
		 * pressed, so each tick redraws it; posting stops once the keyboard leaves the window.
		 */
		@Override
		public void run() {
			if (focusedView != null) {
				focusedView.setActivated(true);
				focusedView.setPressed(false);
				focusedView.setPressed(true);
				focusedView.invalidate();
			}
			if (isAttachedToWindow()) {
				scheduled = true;
				new Handler().postDelayed(this, 50);
			} else
				scheduled = false;
		}
	}

	/**
	 * Told which field is about to receive input when Next or Prev moves the selection.
	 */
	public interface OnFocusMoveListener {
		public void onFocusMove(View newFocus);
	}

	private static enum Lang {
		EN, ES, UKR, RU
	}

	/**
	 * Keys registered for shift handling; toggleShift rewrites only these labels.
	 */
	private ArrayList<View> keyButtons = new ArrayList<View>();

	private View focusedView;

	private InputConnection inputConnection;

	/**
	 * Used with matches(), so only a whole label of exactly one ASCII letter qualifies: "a"
	 * matches, "ab" and "1" do not.
	 */
	private Pattern lowerPattern = Pattern.compile("[a-z]");
	private Pattern upperPattern = Pattern.compile("[A-Z]");

	private boolean shifted = false;
	private boolean showingLetters = true;

	/**
	 * Built by attachToFields, so it is null until the first attach.
	 */
	private View.OnKeyListener onKeyListener;

	/**
	 * 0 when the keyboardLayout attribute is absent, -1 when it is present but not a resource;
	 * both mean the default layout.
	 */
	private int layoutResId = 0;

	/**
	 * Ids registered by registerAllKeys when the layout is inflated; being static, the list is
	 * shared by every Keyboard instance.
	 */
	public static ArrayList<Integer> keyButtonIds = new ArrayList<Integer>();

	public static HashMap<Integer, String> keyTextMap = new HashMap<Integer, String>();

	/**
	 * Text each key commits, keyed by view id and captured at setup, so shift changes to the label
	 * never change what is stored here.
	 */
	private SparseArray<String> typedText = new SparseArray<String>();

	/**
	 * Points at whichever letters layout showLanguageLayout made visible, which is the one the
	 * Cyrillic checks and toggleLayout use.
	 */
	private LinearLayout lettersLayout;
	private LinearLayout specialLayout;

	private ImageButton langButton;

	/**
	 * Same view as langButton; hideNavButtons and attachLangButton move this reference between
	 * rows.
	 */
	private View langToggle;

	private KeyButton prevButton;
	private KeyButton nextButton;

	/**
	 * The key to restore focus to; null makes requestFocus fall back to button_1 or Next.
	 */
	private View lastFocused;

	/**
	 * Guards inflateLayout so the keys are inflated and registered only on the first
	 * attachToFields.
	 */
	private boolean initialized = false;

	public Keyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	};

	public Keyboard(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Keyboard);

		// Only keyboardLayout is read; other attributes in the styleable are ignored.
		for (int i = 0; i < a.getIndexCount(); i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.Keyboard_keyboardLayout:
				layoutResId = a.getResourceId(attr, -1);
				break;
			}
		}
		this.context = context;

	}

	/**
	 * Runs after switching back to letters, putting focus on the letters layout's own switch key,
	 * trying the four language ids in turn.
	 */
	private void focusSpecialButton() {
		KeyButton button = findSpecialButton();
		if (button != null) {
			button.requestFocus();
		}
	}

	private void focusAbcButton() {
		KeyButton b = findViewById(R.id.button_keyboard_layout_abc);
		if (b != null) {
			b.requestFocus();
		}
	}

	/**
	 * Caches the key's type text, wires click and focus listeners and gives the key a back
	 * reference to this keyboard; ids with no view in the inflated layout are skipped.
	 */
	private void setupKey(int id, boolean cacheForEnabling) {
		KeyButton b = findViewById(id);
		if (b == null)
			return;
		// Empty or null type text stores nothing, so clicking such a key later commits nothing.
		String text = b.getTypeText();
		if (text != null && text.length() > 0) {
			typedText.put(id, text);
		}
		if (cacheForEnabling) {
			keyButtons.add(b);
		}
		b.setAllCaps(false);
		b.keyboard = this;
		b.setOnClickListener(this);
		b.setOnFocusChangeListener((View v, boolean hasFocus) -> {
			this.onKeyFocusChanged(v, hasFocus);
		});
	}

	/**
	 * Only labels change here; onClick applies the same rules again to the stored text when a key
	 * is pressed.
	 */
	private void toggleShift() {
		shifted = !shifted;
		for (View rawKey : keyButtons) {
			if (!(rawKey instanceof KeyButton))
				continue;
			KeyButton key = (KeyButton) rawKey;

			// Three rule sets: a single ASCII letter, the Spanish ñ/ch/ll keys, and single
			// Cyrillic letters only while a Ukrainian or Russian layout is shown, e.g. "ch"
			// becomes "CH" and "1" stays "1".
			if (shifted) {
				if (key.getText().length() > 0) {
					if (lowerPattern.matcher(key.getText()).matches())
						key.setText(key.getText().toString().toUpperCase());

					if (key.getText().toString().equals("ñ")
							|| key.getText().toString().equals("ch")
							|| key.getText().toString().equals("ll")) {
						key.setText(key.getText().toString().toUpperCase());
					}

					if (isCyrillicLower(key.getText().toString())) {
						key.setText(key.getText().toString().toUpperCase());
					}

				}

			} else {
				if (key.getText().length() > 0) {
					if (upperPattern.matcher(key.getText()).matches())
						key.setText(key.getText().toString().toLowerCase());

					if (key.getText().toString().equals("ñ".toUpperCase())
							|| key.getText().toString().equals("CH")
							|| key.getText().toString().equals("LL")) {
						key.setText(key.getText().toString().toLowerCase());
					}

					if (isCyrillicUpper(key.getText().toString())) {
						key.setText(key.getText().toString().toLowerCase());
					}

				}

			}

		}
	}

	private void startCursorBlink() {
		cursorBlinker.start();
	}

	/**
	 * Single instance so its scheduled flag can stop a second loop from starting.
	 */
	private KeyRepeater cursorBlinker = new KeyRepeater();

	/**
	 * Recording Next as lastFocused makes focus return to it after the field change.
	 */
	private void moveToNextField() {
		lastFocused = nextButton;
		if (focusedView != null) {
			int selIndex = fieldViews.indexOf(focusedView);
			// Example with fields [A, B, C]: from A or B the selection moves forward, from C the
			// current connection receives the done editor action instead.
			if (selIndex >= 0 && selIndex < fieldViews.size() - 1) {
				prevButton.setEnabled(true);
				for (int i = 0; i < fieldViews.size(); i++) {
					View field = fieldViews.get(i);
					if (i == selIndex + 1) {
						if (focusListener != null)
							focusListener.onFocusMove(field);

					}
					setViewSelected(field, false);
				}
				// Skips fields that produced no connection; if none remains ahead, the current
				// field is re-highlighted and stays the target.
				int nextIndex = nextConnectedIndex(fieldViews.get(selIndex));
				if (nextIndex >= 0 && nextIndex < connections.size()) {
					inputConnection = connections.get(nextIndex);
					View nextView = connectedViews.get(nextIndex);
					setViewSelected(nextView, true);
					focusedView = nextView;
					if (focusedView instanceof TextView)
						setEndSelection((TextView) focusedView);
				} else {
					if (focusedView != null)
						setViewSelected(focusedView, true);
				}
			} else if (selIndex >= 0 && selIndex == fieldViews.size() - 1) {
				inputConnection.performEditorAction(EditorInfo.IME_ACTION_DONE);
			}
			// Leaving the second-to-last field means the next one is last, so Next is relabelled
			// as Done.
			if (selIndex >= 0 && selIndex == fieldViews.size() - 2) {
				updateDoneLabel();
			}
		}

	}

	/**
	 * Mirror of moveToNextField; from index 0 nothing happens because selIndex must be at least 1.
	 */
	private void moveToPrevField() {
		lastFocused = prevButton;
		if (focusedView != null) {
			int selIndex = fieldViews.indexOf(focusedView);
			if (selIndex >= 1 && selIndex < fieldViews.size()) {
				for (int i = 0; i < fieldViews.size(); i++) {
					View field = fieldViews.get(i);
					if (i == selIndex - 1) {
						if (focusListener != null)
							focusListener.onFocusMove(field);
					}
					setViewSelected(field, false);
				}
				int prevIndex = prevConnectedIndex(fieldViews.get(selIndex));
				if (prevIndex >= 0 && prevIndex < connections.size()) {
					inputConnection = connections.get(prevIndex);
					View nextView = connectedViews.get(prevIndex);
					setViewSelected(nextView, true);
					focusedView = nextView;
					if (focusedView instanceof TextView)
						setEndSelection((TextView) focusedView);

					// Leaving the last field means Next is no longer the final step, so its label
					// goes back from Done.
					if (selIndex >= 0 && selIndex == fieldViews.size() - 1) {
						nextButton.setText(context
								.getString(R.string.button_next));
					}

					// Landing on the first field disables Prev; lastFocused is cleared so the
					// keyboard's requestFocus picks button_1 or Next instead of the now-disabled
					// Prev.
					if (selIndex == 1) {
						prevButton.setEnabled(false);
						lastFocused = null;
						Keyboard.this.requestFocus();
					}
				} else {
					if (focusedView != null)
						setViewSelected(focusedView, true);
				}
			}
		}
	}

	/**
	 * Custom label for the final step; null or empty falls back to the button_done string.
	 */
	private String doneText = null;

	private void updateDoneLabel() {
		if (doneText != null && doneText.length() > 0) {
			nextButton.setText(doneText);
		} else {
			nextButton.setText(context.getString(R.string.button_done));
		}
	}

	/**
	 * A field inside a KeyEditWrapper shows selection on the wrapper, not on the field itself.
	 */
	private void setViewSelected(View view, boolean selected) {
		ViewParent parent = view.getParent();
		if (parent != null && parent instanceof KeyEditWrapper)
			((KeyEditWrapper) parent).setSelected(selected);
		else
			view.setSelected(selected);
	}

	private void registerAllKeys() {
		for (Integer key : keyButtonIds) {
			setupListeners(key);
		}
	}

	/**
	 * With fields present, Next reads Done only on the last field and Prev is enabled for any
	 * field past the first; with no fields Next is disabled.
	 */
	private void updateNavButtons() {
		if (fieldViews.size() > 0) {
			if (focusedView == fieldViews.get(fieldViews.size() - 1)) {
				updateDoneLabel();
			} else {
				nextButton.setText(context.getString(R.string.button_next));
			}
			nextButton.setEnabled(true);
			if (focusedView != null) {
				if (fieldViews.indexOf(focusedView) > 0) {
					prevButton.setEnabled(true);
				} else {
					prevButton.setEnabled(false);
				}
			}
		} else {
			updateDoneLabel();
			nextButton.setEnabled(false);
		}
	}

	/**
	 * Maps the app's language code to a Lang, with "UA" treated as "UKR", then shows the matching
	 * letters layout.
	 */
	private void loadLanguage() {
		String lang = AppConfig.getLanguageCode(context);
		if (lang.equals("UA"))
			lang = "UKR";
		if (lang.equals("EN"))
			currentLang = Lang.EN;
		if (lang.equals("ES"))
			currentLang = Lang.ES;
		if (lang.equals("UKR"))
			currentLang = Lang.UKR;
		if (lang.equals("RU"))
			currentLang = Lang.RU;

		showLanguageLayout();
	}

	private void requestKeyboardFocus() {
		requestFocus();
	}

	/**
	 * Any key gaining focus is remembered, and the highlight loop restarts whenever a field is
	 * targeted.
	 */
	private void onKeyFocusChanged(View v, boolean hasFocus) {
		if (hasFocus && (v instanceof KeyButton))
			lastFocused = v;
		if (focusedView != null) {
			startCursorBlink();
		}
	}

	/**
	 * Uses the selection start, so a selected range collapses to one before its start; at position
	 * 0 nothing moves.
	 */
	void moveCursorLeft() {
		if (focusedView != null && focusedView instanceof EditText) {
			EditText edit = (EditText) focusedView;
			int selPos = edit.getSelectionStart();
			if (selPos > 0)
				edit.setSelection(selPos - 1);
		}
	}

	/**
	 * Stops at the end of the text, e.g. with "abc" and the cursor at 3 nothing moves.
	 */
	void moveCursorRight() {
		if (focusedView != null && focusedView instanceof EditText) {
			EditText edit = (EditText) focusedView;
			int selPos = edit.getSelectionStart();
			if (selPos < edit.getText().length())
				edit.setSelection(selPos + 1);
		}
	}

	public void focusLastKey() {
		if (lastFocused != null)
			lastFocused.requestFocus();
		else
			requestFocus();
	};

	/**
	 * Every attached field in order, including those without a connection; Next and Prev positions
	 * are indexes into this list.
	 */
	private ArrayList<View> fieldViews = new ArrayList<View>();

	private OnFocusMoveListener focusListener;

	/**
	 * Order matters: loadLanguage runs while langButtonMovable is false and before langToggle is
	 * set, so the lang button stays where the layout put it.
	 */
	private void inflateLayout(Context context) {
		if (layoutResId == 0 || layoutResId == -1)
			LayoutInflater.from(context).inflate(R.layout.keyboard_layout,
					this, true);
		else
			LayoutInflater.from(context).inflate(layoutResId, this, true);
		lettersLayout = findViewById(R.id.keyboard_layout_abc);
		specialLayout = findViewById(R.id.keyboard_layout_special);
		langButton = findViewById(R.id.button_lang);
		if (langButton != null) {
			langButton.setOnClickListener((view) -> {
				showLangDialog(view);
			});
		}
		// Sets lettersLayout to the language's layout, replacing the default found just above.
		loadLanguage();
		registerAllKeys();
		prevButton = findViewById(R.id.button_prev);
		nextButton = findViewById(R.id.button_next);
		langToggle = findViewById(R.id.button_lang);

		// Records the focused key whenever this keyboard view itself gains focus.
		this.setOnFocusChangeListener((View v, boolean hasFocus) -> {
			this.trackFocus(v, hasFocus);
		});
	}

	/**
	 * Set only by hideNavButtons; until then moveLangButtonInto leaves the lang button in place.
	 */
	private boolean langButtonMovable = false;

	/**
	 * Moves the lang button to the front of a row, and only into a row that already has children.
	 */
	private void moveLangButtonInto(ViewGroup newParent) {
		if (!langButtonMovable)
			return;
		if (langToggle == null)
			return;
		if (newParent == null)
			return;
		if (newParent.getChildCount() > 0) {
			ViewParent oldParent = langToggle.getParent();
			if (oldParent != null && oldParent instanceof ViewGroup) {
				((LinearLayout) oldParent).removeView(langToggle);
				newParent.addView(langToggle, 0);
				langToggle.requestLayout();
			}
		}
	}

	/**
	 * The target row is the last child of the layout group, and it must be a LinearLayout.
	 */
	private void attachLangButton(ViewGroup layoutGroup) {
		if (layoutGroup != null && layoutGroup.getChildCount() > 0) {
			View rowView = layoutGroup.getChildAt(layoutGroup.getChildCount() - 1);
			if (rowView != null && rowView instanceof LinearLayout)
				moveLangButtonInto((LinearLayout) rowView);
		}
	}

	/**
	 * connections and connectedViews are parallel: index i of one belongs to index i of the other.
	 */
	private ArrayList<InputConnection> connections = new ArrayList<InputConnection>();
	private ArrayList<View> connectedViews = new ArrayList<View>();

	/**
	 * Returns an index into connections for the first connected field after the given one, or -1.
	 * Example: fields [A, B, C] with only A and C connected gives 1 for A, reaching C by skipping
	 * B.
	 */
	private int nextConnectedIndex(View field) {
		int index = fieldViews.indexOf(field);
		if (index >= 0) {
			for (int i = index + 1; i < fieldViews.size(); i++) {
				View nextView = fieldViews.get(i);
				int nextIndex = connectedViews.indexOf(nextView);
				if (nextIndex >= 0)
					return nextIndex;
			}
		}
		return -1;
	}

	/**
	 * Same as nextConnectedIndex but scans backwards, e.g. C in the example above gives 0 for A.
	 */
	private int prevConnectedIndex(View field) {
		int index = fieldViews.indexOf(field);
		if (index >= 0) {
			for (int i = index - 1; i >= 0; i--) {
				View nextView = fieldViews.get(i);
				int nextIndex = connectedViews.indexOf(nextView);
				if (nextIndex >= 0)
					return nextIndex;
			}
		}
		return -1;
	}

	/**
	 * Exact match against single lowercase letters, and false whenever the shown letters layout is
	 * neither Ukrainian nor Russian.
	 */
	private boolean isCyrillicLower(String value) {
		if (lettersLayout.getId() == R.id.keyboard_layout_abc_ukr || lettersLayout.getId() == R.id.keyboard_layout_abc_ru) {
			return value.equals("й") || value.equals("ц") || value.equals("у") || value.equals("к") || value.equals("е")
					|| value.equals("н") || value.equals("г") || value.equals("ш") || value.equals("щ")
					|| value.equals("з") || value.equals("х") || value.equals("ъ") || value.equals("ф")
					|| value.equals("ы") || value.equals("в") || value.equals("а") || value.equals("п")
					|| value.equals("р") || value.equals("о") || value.equals("л") || value.equals("д")
					|| value.equals("ж") || value.equals("э") || value.equals("я") || value.equals("ч")
					|| value.equals("с") || value.equals("м") || value.equals("и") || value.equals("т")
					|| value.equals("ь") || value.equals("б") || value.equals("ю") || value.equals("ґ")
					|| value.equals("і") || value.equals("є") || value.equals("ї");
		}
		return false;
	}

	/**
	 * Uppercase counterpart of isCyrillicLower, comparing against the uppercased form of each
	 * listed letter.
	 */
	private boolean isCyrillicUpper(String value) {
		if (lettersLayout.getId() == R.id.keyboard_layout_abc_ukr || lettersLayout.getId() == R.id.keyboard_layout_abc_ru) {
			return value.equals("й".toUpperCase()) || value.equals("ц".toUpperCase())
					|| value.equals("у".toUpperCase()) || value.equals("к".toUpperCase())
					|| value.equals("е".toUpperCase()) || value.equals("н".toUpperCase())
					|| value.equals("г".toUpperCase()) || value.equals("ш".toUpperCase())
					|| value.equals("щ".toUpperCase()) || value.equals("з".toUpperCase())
					|| value.equals("х".toUpperCase()) || value.equals("ъ".toUpperCase())
					|| value.equals("ф".toUpperCase()) || value.equals("ы".toUpperCase())
					|| value.equals("в".toUpperCase()) || value.equals("а".toUpperCase())
					|| value.equals("п".toUpperCase()) || value.equals("р".toUpperCase())
					|| value.equals("о".toUpperCase()) || value.equals("л".toUpperCase())
					|| value.equals("д".toUpperCase()) || value.equals("ж".toUpperCase())
					|| value.equals("э".toUpperCase()) || value.equals("я".toUpperCase())
					|| value.equals("ч".toUpperCase()) || value.equals("с".toUpperCase())
					|| value.equals("м".toUpperCase()) || value.equals("и".toUpperCase())
					|| value.equals("т".toUpperCase()) || value.equals("ь".toUpperCase())
					|| value.equals("б".toUpperCase()) || value.equals("ю".toUpperCase())
					|| value.equals("ґ".toUpperCase()) || value.equals("і".toUpperCase())
					|| value.equals("є".toUpperCase()) || value.equals("ї".toUpperCase());
		}
		return false;
	}

	/**
	 * focused must be non-null because it is highlighted at once; it becomes the target only if it
	 * is in fields and yields a connection, otherwise the earlier target is kept.
	 */
	public void attachToFields(TextView focused, ArrayList<? extends View> fields,
			OnFocusMoveListener newFocusListener) {
		focusListener = newFocusListener;

		if (!initialized) {
			this.inflateLayout(context);
			initialized = true;
		}

		// One EditorInfo is shared by every onCreateInputConnection call in the loop below.
		EditorInfo outAttrs = new EditorInfo();
		fieldViews.clear();
		connections.clear();
		connectedViews.clear();
		focusedView = focused;
		setViewSelected(focusedView, true);
		// Text fields are forced to plain text input and made selectable, and edit fields get a
		// key listener that hides the system input method.
		for (View field : fields) {
			if (field instanceof TextView) {
				((TextView) field).setRawInputType(InputType.TYPE_CLASS_TEXT);
				((TextView) field).setTextIsSelectable(true);
				if (field instanceof EditText) {
					EditText edit = (EditText) field;
					edit.setOnKeyListener((v, keyCode, event) -> {
						return this.onFieldKey(edit, v, keyCode, event);
					});
				}

			}
			// Fields returning no connection stay in fieldViews for navigation order but can never
			// become the typing target.
			InputConnection conn = field.onCreateInputConnection(outAttrs);
			if (conn != null) {
				if (field == focused) {
					inputConnection = conn;
				}
				connections.add(conn);
				connectedViews.add(field);
			}
			fieldViews.add(field);
		}
		// Runs after fieldViews is rebuilt, since the Next/Prev labels and enabled states depend
		// on it.
		updateNavButtons();
		// Maps hardware digit keys 0 to 9 to committed digits; other key codes are left unhandled.
		onKeyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (inputConnection == null)
					return false;
				// Digits are committed on key release only
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					return false;
				}
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_0:
					inputConnection.commitText("0", 1);
					return true;
				case KeyEvent.KEYCODE_1:
					inputConnection.commitText("1", 1);
					return true;
				case KeyEvent.KEYCODE_2:
					inputConnection.commitText("2", 1);
					return true;
				case KeyEvent.KEYCODE_3:
					inputConnection.commitText("3", 1);
					return true;
				case KeyEvent.KEYCODE_4:
					inputConnection.commitText("4", 1);
					return true;
				case KeyEvent.KEYCODE_5:
					inputConnection.commitText("5", 1);
					return true;
				case KeyEvent.KEYCODE_6:
					inputConnection.commitText("6", 1);
					return true;
				case KeyEvent.KEYCODE_7:
					inputConnection.commitText("7", 1);
					return true;
				case KeyEvent.KEYCODE_8:
					inputConnection.commitText("8", 1);
					return true;
				case KeyEvent.KEYCODE_9:
					inputConnection.commitText("9", 1);
					return true;
				}
				return false;
			}
		};
		// Posted with a short delay so the focus request runs after the current message finishes.
		new Handler().postDelayed(() -> {
			requestKeyboardFocus();
		}, 10);
	}

	private void hideSoftInput(EditText edit) {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		}

	}

	/**
	 * Hides the system input method now and again after 1 ms and 10 ms; returning false lets the
	 * field still handle the key.
	 */
	private boolean onFieldKey(EditText edit, View v, int keyCode, KeyEvent event) {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			new Handler().postDelayed(() -> {
				hideSoftInput(edit);
			}, 1);
			new Handler().postDelayed(() -> {
				hideSoftInput(edit);
			}, 10);
		}
		return false;
	}

	/**
	 * Besides hiding Next and Prev, allows the lang button to move and puts it into the last row
	 * of whichever layout is visible.
	 */
	public void hideNavButtons() {
		KeyButton next = findViewById(R.id.button_next);
		KeyButton prev = findViewById(R.id.button_prev);
		View lang = langToggle;

		if (next != null)
			next.setVisibility(View.GONE);
		if (prev != null)
			prev.setVisibility(View.GONE);
		if (lang != null) {
			langButtonMovable = true;
			if (lettersLayout != null
					&& lettersLayout.getVisibility() == View.VISIBLE) {
				attachLangButton(lettersLayout);
			} else if (specialLayout != null
					&& specialLayout.getVisibility() == View.VISIBLE) {
				attachLangButton(specialLayout);
			}
		}
	}

	/**
	 * Remembers any key that a directional focus search lands on.
	 */
	@Override
	public View focusSearch(View focused, int direction) {
		View nextFocus = super.focusSearch(focused, direction);
		if (nextFocus != null && nextFocus instanceof KeyButton) {
			lastFocused = nextFocus;
		}
		return nextFocus;
	}

	public View.OnKeyListener getOnKeyListener() {
		return onKeyListener;
	}

	/**
	 * Nothing happens while there is no target connection, including shift and layout toggles.
	 */
	@Override
	public void onClick(View view) {
		if (inputConnection == null)
			return;

		if (view instanceof KeyButton) {
			lastFocused = view;
		}

		if (view.getId() == R.id.button_delete
				|| view.getId() == R.id.button_special_delete
				|| view.getId() == R.id.button_delete_es
				|| view.getId() == R.id.button_delete_ukr
				|| view.getId() == R.id.button_delete_ru) {
			// Without a selection one character before the cursor is deleted; with one, committing
			// empty text replaces the selection.
			if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
				inputConnection.deleteSurroundingText(1, 0);
			} else {
				inputConnection.commitText("", 1);
			}
		} else if (view.getId() == R.id.button_move_left
				|| view.getId() == R.id.button_move_left_es
				|| view.getId() == R.id.button_move_left_ukr
				|| view.getId() == R.id.button_move_left_ru) {
			// Cursor moves and field navigation return early, so the highlight loop is not
			// restarted for them.
			moveCursorLeft();
			return;
		} else if (view.getId() == R.id.button_move_right
				|| view.getId() == R.id.button_move_right_es
				|| view.getId() == R.id.button_move_right_ukr
				|| view.getId() == R.id.button_move_right_ru) {
			moveCursorRight();
			return;
		} else if (view.getId() == R.id.button_next) {
			moveToNextField();
			return;
		} else if (view.getId() == R.id.button_prev) {
			moveToPrevField();
			return;
		} else if (view.getId() == R.id.button_shift
				|| view.getId() == R.id.button_shift_es
				|| view.getId() == R.id.button_shift_ukr
				|| view.getId() == R.id.button_shift_ru) {
			toggleShift();
		} else if (view.getId() == R.id.button_keyboard_layout_special
				|| view.getId() == R.id.button_keyboard_layout_abc
				|| view.getId() == R.id.button_keyboard_layout_special_es
				|| view.getId() == R.id.button_keyboard_ukr_layout_special
				|| view.getId() == R.id.button_keyboard_ru_layout_special) {
			toggleLayout();
		} else {
			// Remaining keys type their cached text; ids without cached text do nothing.
			String text = typedText.get(view.getId());
			if (text == null)
				return;
			// Shift applies the same rules as toggleShift, e.g. shifted "a" commits "A", while
			// shifted "1" commits "1".
			if (shifted && lowerPattern.matcher(text).matches())
				text = text.toUpperCase();

			if (shifted
					&& (text.equals("ñ") || text.equals("ch") || text
							.equals("ll"))) {
				text = text.toUpperCase();
			}

			if (shifted && isCyrillicLower(text)) {
				text = text.toUpperCase();
			}

			inputConnection.commitText(text, 1);

			if (focusedView != null && focusedView instanceof TextView)
				startCursorBlink();
		}
	}

	/**
	 * Every registered key is also cached for shift handling.
	 */
	private void setupListeners(int key) {
		setupKey(key, true);
	}

	/**
	 * Flips between the letters layout and the special layout, moving the lang button into the
	 * shown one.
	 */
	private void toggleLayout() {
		showingLetters = !showingLetters;
		if (showingLetters) {
			lettersLayout.setVisibility(View.VISIBLE);
			attachLangButton(lettersLayout);
			specialLayout.setVisibility(View.GONE);
			// Posted so focus moves only after the visibility change, landing on the letters
			// layout's switch key.
			new Handler().postDelayed(() -> focusSpecialButton(), 10);
		} else {
			lettersLayout.setVisibility(View.GONE);
			specialLayout.setVisibility(View.VISIBLE);
			attachLangButton(specialLayout);
			// On the special layout, focus goes to the key that switches back to letters.
			new Handler().postDelayed(() -> focusAbcButton(), 10);
		}
	}

	/**
	 * Returns null while the letters layout is hidden; the four ids are tried in order until one
	 * is found.
	 */
	private KeyButton findSpecialButton() {
		if (lettersLayout != null && lettersLayout.getVisibility() == View.VISIBLE) {
			KeyButton b = lettersLayout
					.findViewById(R.id.button_keyboard_layout_special);
			if (b == null)
				b = lettersLayout
						.findViewById(R.id.button_keyboard_layout_special_es);
			if (b == null)
				b = lettersLayout
						.findViewById(R.id.button_keyboard_ukr_layout_special);
			if (b == null)
				b = lettersLayout
						.findViewById(R.id.button_keyboard_ru_layout_special);
			return b;
		}
		return null;
	}

	/**
	 * Hides all four letters layouts, then shows the one for currentLang and makes it the current
	 * lettersLayout, with the special layout hidden.
	 */
	private void showLanguageLayout() {
		LinearLayout layoutUK = findViewById(R.id.keyboard_layout_abc);
		if (layoutUK != null)
			layoutUK.setVisibility(View.GONE);

		LinearLayout layoutSP = findViewById(R.id.keyboard_layout_abc_es);
		if (layoutSP != null)
			layoutSP.setVisibility(View.GONE);

		LinearLayout layoutUKR = findViewById(R.id.keyboard_layout_abc_ukr);
		if (layoutUKR != null)
			layoutUKR.setVisibility(View.GONE);

		LinearLayout layoutRU = findViewById(R.id.keyboard_layout_abc_ru);
		if (layoutRU != null)
			layoutRU.setVisibility(View.GONE);

		// The variable is reused here to hold the layout for the chosen language.
		switch (currentLang) {
		case EN:
			layoutUK = findViewById(R.id.keyboard_layout_abc);
			break;
		case ES:
			layoutUK = findViewById(R.id.keyboard_layout_abc_es);
			break;
		case UKR:
			layoutUK = findViewById(R.id.keyboard_layout_abc_ukr);
			break;
		case RU:
			layoutUK = findViewById(R.id.keyboard_layout_abc_ru);
			break;
		}

		LinearLayout layoutGlobal = layoutUK;

		if (layoutGlobal != null) {
			if (specialLayout != null)
				specialLayout.setVisibility(View.GONE);
			layoutGlobal.setVisibility(View.VISIBLE);
			attachLangButton(layoutGlobal);
			// Changing lettersLayout also changes what the Cyrillic checks and toggleLayout act
			// on.
			lettersLayout = layoutGlobal;
			showingLetters = true;
		}

	}

	private void onLangChosen(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the tapped item's position in the dialog list: 0 is EN and 1 is ES; other
		// values only dismiss.
		switch (which) {
		case 0:
			currentLang = Lang.EN;
			showLanguageLayout();
			break;
		case 1:
			currentLang = Lang.ES;
			showLanguageLayout();
			break;
		}
	}

	private void showLangDialog(View relativeTo) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(context.getString(R.string.choose_language));
		dialogBuilder.setItems(new String[] { "EN", "ES" },
				(DialogInterface dialog, int which) -> {
					onLangChosen(dialog, which);
				});
		dialogBuilder.show();
	}

	/**
	 * Only a KeyButton is recorded; other views gaining focus leave lastFocused unchanged.
	 */
	private void trackFocus(View v, boolean hasFocus) {
		if (!hasFocus)
			return;
		if (v instanceof KeyButton)
			lastFocused = v;
	}

	/**
	 * Puts the cursor after the last character; a plain TextView is left as it is.
	 */
	private void setEndSelection(TextView view) {
		if (view instanceof EditText) {
			((EditText) view).setSelection(view.getText().length());
		}
	}

	/**
	 * The listener commits only on release, so a down event reaching here passes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = onKeyListener != null ? onKeyListener.onKey(null,
				keyCode, event) : false;
		return !result ? super.onKeyDown(keyCode, event) : true;
	}

	/**
	 * Focus goes first to the remembered key, then to button_1, then to Next, and only to the
	 * default search if none accepts it.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		boolean requested = false;
		if (lastFocused != null) {
			requested = lastFocused.requestFocus();
		} else if (findViewById(R.id.button_1) != null) {
			requested = findViewById(R.id.button_1).requestFocus();
		} else if (nextButton != null) {
			requested = nextButton.requestFocus();
		}
		return !requested ? super.requestFocus(direction,
				previouslyFocusedRect) : requested;
	}

	public void setDoneText(String doneText) {
		this.doneText = doneText;
		// Before the first attachToFields there are no buttons yet; attachToFields applies it.
		if (initialized)
			updateNavButtons();
	}

	/**
	 * Only swaps the typing target; focusedView and the field highlight stay unchanged.
	 */
	public void setInputConnection(InputConnection inputConnection) {
		this.inputConnection = inputConnection;
	}

}
