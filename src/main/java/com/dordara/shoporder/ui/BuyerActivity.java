/*
 * Screen for entering buyer and delivery contact details and returning them to the screen that
 * started it. init pre-fills the five fields from the launching Intent, using the same extra keys
 * that confirm writes back, so earlier values round-trip. Each field has a clear icon that shows
 * while the field holds text, hides when the field loses focus, and empties the field when tapped.
 * Confirm checks the fields in a fixed order and stops at the first failure with a toast. On
 * success it returns RESULT_OK with all five values and finishes. findViews must run before
 * setListener and init, because both use the views it assigns.
 */
package com.dordara.shoporder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordara.shoporder.R;

public class BuyerActivity extends BaseActivity {

    /**
     * These keys serve both for reading the starting extras in init and for writing the result
     * extras on confirm.
     */
    public static final String BUYER_NAME = "name";
    public static final String BUYER_PHONE = "phone";
    public static final String DIST_NAME = "dist_name";
    public static final String DIST_PHONE = "dist_phone";
    public static final String DIST_ADDRESS = "dist_address";

    private EditText buyerName;
    private ImageView clearName;
    private EditText buyerPhone;
    private ImageView clearPhone;
    private EditText distName;
    private ImageView clearDistName;
    private EditText distPhone;
    private ImageView clearDistPhone;
    private EditText distAddress;
    private ImageView clearDistAddress;
    private TextView confirm;
    /**
     * Set first by init from the Intent, then overwritten with the field text when confirm is
     * tapped.
     */
    private String name;
    private String phone;
    private String dName;
    private String dPhone;
    private String dAddress;
    /**
     * Whole-string match of 11 digits: a 1, a second digit from 3 to 9, then nine more digits.
     * After "15" the third digit may be any digit except 4. For example, "13812345678" passes,
     * while "15412345678" and "12812345678" fail.
     */
    private final String PHONE_MATCH = "^((13[0-9])|(14[0-9])|(15[^4\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer);
        findViews();
        initToolBar(true);
        setListener();
        // init runs after the watchers are attached, so its setText calls fire afterTextChanged
        // and the clear icon appears for every pre-filled field.
        init();
    }

    private void findViews() {
        buyerName = (EditText) findViewById(R.id.buyer_name);
        clearName = (ImageView) findViewById(R.id.clear_name);
        buyerPhone = (EditText) findViewById(R.id.buyer_phone);
        clearPhone = (ImageView) findViewById(R.id.clear_phone);
        distName = (EditText) findViewById(R.id.dist_name);
        clearDistName = (ImageView) findViewById(R.id.clear_dist_name);
        distPhone = (EditText) findViewById(R.id.dist_phone);
        clearDistPhone = (ImageView) findViewById(R.id.clear_dist_phone);
        distAddress = (EditText) findViewById(R.id.dist_address);
        clearDistAddress = (ImageView) findViewById(R.id.clear_dist_address);
        confirm = (TextView) findViewById(R.id.confirm);
    }

    private void setListener() {
        buyerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // as text comes and goes.
                if (s.length() == 0) {
                    clearName.setVisibility(View.INVISIBLE);
                } else {
                    clearName.setVisibility(View.VISIBLE);
                }
            }
        });
        buyerName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus does not show the icon again. A field with text that regains focus
                // keeps the icon hidden until its next edit.
                if (!hasFocus) {
                    clearName.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher above, which hides the icon because the length
                // becomes 0.
                buyerName.setText("");
            }
        });

        // The phone field and the three delivery fields below repeat the name field's show, hide
        // and clear wiring, each with its own icon.
        buyerPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearPhone.setVisibility(View.INVISIBLE);
                } else {
                    clearPhone.setVisibility(View.VISIBLE);
                }
            }
        });
        buyerPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearPhone.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyerPhone.setText("");
            }
        });

        distName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearDistName.setVisibility(View.INVISIBLE);
                } else {
                    clearDistName.setVisibility(View.VISIBLE);
                }
            }
        });
        distName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearDistName.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearDistName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distName.setText("");
            }
        });

        distPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearDistPhone.setVisibility(View.INVISIBLE);
                } else {
                    clearDistPhone.setVisibility(View.VISIBLE);
                }
            }
        });
        distPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearDistPhone.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearDistPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distPhone.setText("");
            }
        });

        distAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearDistAddress.setVisibility(View.INVISIBLE);
                } else {
                    clearDistAddress.setVisibility(View.VISIBLE);
                }
            }
        });
        distAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearDistAddress.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearDistAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distAddress.setText("");
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name present, phone present, phone pattern, delivery name
                // and phone paired, delivery phone pattern, delivery address present. Only the
                // first failure is shown.
                name = buyerName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(BuyerActivity.this, R.string.name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = buyerPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(BuyerActivity.this, R.string.phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!phone.matches(PHONE_MATCH)) {
                    Toast.makeText(BuyerActivity.this, R.string.phone_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                dName = distName.getText().toString();
                dPhone = distPhone.getText().toString();
                // Delivery name and phone are optional but must be given together. A delivery
                // phone without a name is rejected here, and a name without a phone on the next
                // check.
                if (TextUtils.isEmpty(dName) && !TextUtils.isEmpty(dPhone)) {
                    Toast.makeText(BuyerActivity.this, R.string.dist_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(dName) && TextUtils.isEmpty(dPhone)) {
                    Toast.makeText(BuyerActivity.this, R.string.dist_phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The delivery phone is checked against the pattern only when one was entered, so
                // leaving both delivery fields blank passes.
                if (!TextUtils.isEmpty(dPhone) && !dPhone.matches(PHONE_MATCH)) {
                    Toast.makeText(BuyerActivity.this, R.string.dist_phone_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                dAddress = distAddress.getText().toString();
                // The delivery address is required even when the delivery name and phone are
                // blank.
                if (TextUtils.isEmpty(dAddress)) {
                    Toast.makeText(BuyerActivity.this, R.string.dist_address_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // This Intent has no target; it only carries the extras back to the caller's
                // activity result.
                Intent intent = new Intent();
                intent.putExtra(BUYER_NAME, name);
                intent.putExtra(BUYER_PHONE, phone);
                intent.putExtra(DIST_NAME, dName);
                intent.putExtra(DIST_PHONE, dPhone);
                intent.putExtra(DIST_ADDRESS, dAddress);
                setResult(RESULT_OK, intent);
                BuyerActivity.this.finish();
            }
        });
    }

    /**
     * getStringExtra returns null for a missing key, and setText(null) shows an empty field, so
     * starting with no extras gives a blank form.
     */
    private void init() {
        name = getIntent().getStringExtra(BUYER_NAME);
        phone = getIntent().getStringExtra(BUYER_PHONE);
        dName = getIntent().getStringExtra(DIST_NAME);
        dPhone = getIntent().getStringExtra(DIST_PHONE);
        dAddress = getIntent().getStringExtra(DIST_ADDRESS);

        buyerName.setText(name);
        buyerPhone.setText(phone);
        distName.setText(dName);
        distPhone.setText(dPhone);
        distAddress.setText(dAddress);
    }
}
