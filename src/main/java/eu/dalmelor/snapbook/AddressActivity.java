package eu.dalmelor.snapbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import eu.dalmelor.snapbook.models.Address;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Edits one delivery address. Started with the extra "editId" (-1 for a new address) and, when
 * editing, "address" (Address JSON). Returns RESULT_OK with the same two extras.
 */
public class AddressActivity extends AppCompatActivity {

    @Bind(R.id.name)
    EditText mName;
    @Bind(R.id.address)
    EditText mAddress;
    @Bind(R.id.address2)
    EditText mAddress2;
    @Bind(R.id.postal_code)
    EditText mPostalCode;
    @Bind(R.id.city)
    EditText mCity;
    @Bind(R.id.country)
    Spinner mCountry;

    private int mEditId;
    private String[] mCountryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ButterKnife.bind(this);

        // Spinner position i is the country with ISO code mCountryCodes[i], sorted by display name.
        mCountryCodes = Locale.getISOCountries();
        Arrays.sort(mCountryCodes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Collator.getInstance().compare(getCountryName(a), getCountryName(b));
            }
        });
        String[] names = new String[mCountryCodes.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getCountryName(mCountryCodes[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountry.setAdapter(adapter);

        mEditId = getIntent().getIntExtra("editId", -1);
        String countryCode = Locale.getDefault().getCountry();
        if (mEditId >= 0) {
            Address address = new Gson().fromJson(getIntent().getStringExtra("address"), Address.class);
            mName.setText(address.getName());
            mAddress.setText(address.getAddress());
            mAddress2.setText(address.getAddress2());
            mPostalCode.setText(address.getPostalCode());
            mCity.setText(address.getCity());
            countryCode = address.getCountryCode();
        }
        mCountry.setSelection(Math.max(0, Arrays.asList(mCountryCodes).indexOf(countryCode)));
    }

    private static String getCountryName(String countryCode) {
        return new Locale("", countryCode).getDisplayCountry();
    }

    @OnClick(R.id.btn_save)
    void onClickSave() {
        boolean valid = true;
        for (EditText field : new EditText[]{mName, mAddress, mPostalCode, mCity}) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(getString(R.string.required_field));
                if (valid) {
                    field.requestFocus();
                }
                valid = false;
            }
        }
        if (valid) {
            String countryCode = mCountryCodes[mCountry.getSelectedItemPosition()];
            Address address = new Address(mName.getText().toString().trim(), mAddress.getText().toString().trim(),
                    mAddress2.getText().toString().trim(), mPostalCode.getText().toString().trim(),
                    mCity.getText().toString().trim(), getCountryName(countryCode), countryCode);
            Intent data = new Intent();
            data.putExtra("address", new Gson().toJson(address));
            data.putExtra("editId", mEditId);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
