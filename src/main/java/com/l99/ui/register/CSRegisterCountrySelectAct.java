/*
 * Shows a one-column list of countries built from a fixed table and returns the tapped one to the
 * caller. getContainerView orders the table by index letter from A to Z, keeping table order
 * inside a letter. It fills two lists in step: Country items for CountryAdapter and the raw rows
 * for the click handler. Every finish, including the one after a pick, uses the slide-out
 * animation.
 */
package com.l99.ui.register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker for phone numbers (register, login, password reset, phone binding). It returns
 * RESULT_OK with "countryCode" (dial code such as "+86"), "countryName" and "country" (ISO code).
 */
public class CSRegisterCountrySelectAct extends BaseAct {

    /** name, index letter, dial code, ISO code; rows of one letter sit together. */
    static final String[][] COUNTRIES = {
            {"澳大利亚", "A", "+61", "AU"},
            {"德国", "D", "+49", "DE"},
            {"俄罗斯", "E", "+7", "RU"},
            {"法国", "F", "+33", "FR"},
            {"韩国", "H", "+82", "KR"},
            {"加拿大", "J", "+1", "CA"},
            {"马来西亚", "M", "+60", "MY"},
            {"美国", "M", "+1", "US"},
            {"日本", "R", "+81", "JP"},
            {"泰国", "T", "+66", "TH"},
            {"台湾", "T", "+886", "TW"},
            {"香港", "X", "+852", "HK"},
            {"新加坡", "X", "+65", "SG"},
            {"新西兰", "X", "+64", "NZ"},
            {"英国", "Y", "+44", "GB"},
            {"澳门", "A", "+853", "MO"},
            {"中国", "Z", "+86", "CN"},
    };

    @Override
    protected View getContainerView() {
        final List<Country> countries = new ArrayList<Country>();
        final List<String[]> rows = new ArrayList<String[]>();
        // Grouping by letter moves rows out of table order. Both A rows come first, so the table's
        // second-to-last row follows the first one and position 1 is the "+853" row. Only rows
        // whose letter lies between A and Z get an entry.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (String[] row : COUNTRIES) {
                if (row[1].charAt(0) == letter) {
                    Country country = new Country();
                    country.setName(row[0]);
                    country.setLetter(letter);
                    countries.add(country);
                    rows.add(row);
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new CountryAdapter(this, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows was filled in step with countries, so the clicked position indexes the same
                // country's dial code, name and ISO code.
                String[] row = rows.get(position);
                Intent data = new Intent();
                data.putExtra("countryCode", row[2]);
                data.putExtra("countryName", row[0]);
                data.putExtra("country", row[3]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return listView;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle("选择国家和地区");
        headerBackTopView.setBackVisible(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish so the back path and the pick path slide the same way.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
