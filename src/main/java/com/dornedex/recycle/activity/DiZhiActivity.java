/*
 * Edits an address and returns it to the caller. The box is prefilled from the "edit" extra.
 * Tapping the address label opens ChoiceAddressActivity for a picked address and its coordinates.
 * Save returns the box text plus lat and lon with result code 3, while back closes with no result.
 */
package com.dornedex.recycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlebex.recovery.R;
import com.dornedex.recycle.ui.base.BaseActivity;

public class DiZhiActivity extends BaseActivity implements View.OnClickListener{
    private TextView dizhi;
    private EditText diz;
    private String address;
    private double lat,lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dizhi);
        initViews();
        // Runs after initViews because it writes into the box found there.
        loadIntentData();
    }
    private void loadIntentData() {
        fillEditText();
    }

    private void initViews() {
        initTitleBar(getWindow().getDecorView(), R.string.dizhi_title);
        dizhi = (TextView )findViewById(R.id.dizhi);
        diz = (EditText )findViewById(R.id.address_baidu_ed);
        dizhi.setOnClickListener(this);

        headSaveView.setVisibility(View.VISIBLE);
        headSaveView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }
    private void fillEditText() {
        String edits = getIntent().getStringExtra("edit");
        if (!TextUtils.isEmpty(edits)){
            diz.setText(edits);
        }
    }

    private void openAddressPicker(){
        Intent intent = new Intent(this, ChoiceAddressActivity.class);
        // Request code 44 is the one matched in onActivityResult.
        startActivityForResult(intent, 44);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 44://选择地址
                // A null result keeps the earlier text and coordinates; missing coordinates
                // default to 0.
                if (data != null) {
                    address = data.getStringExtra("address");
                    lat = data.getDoubleExtra("lat", 0);
                    lon = data.getDoubleExtra("lon", 0);
                    diz.setText(address);
                }
                break;
        }

    }

    private void saveAndReturn() {
        Intent intent = new Intent();
        // The box text is sent even if it was edited by hand after picking, while lat and lon stay
        // from the last pick, or 0 if there was none.
        intent.putExtra("address", diz.getText().toString());
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        this.setResult(3, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_save_tv:
                saveAndReturn();
                break;
            case R.id.head_come_back_ll:
                finish();
                break;
            case R.id.dizhi:
                openAddressPicker();
                break;
        }
    }
}
