/*
 * Builds the calling-code list once, in the constructor, from the packed CODES string, and serves
 * it both as ListView rows and as a lookup by region. Each space-separated entry is split into
 * region and code and given a display name in the default locale. The whole list is then sorted by
 * that name, so row order follows the device language. getView shows the name and "+code", and
 * getCountryCodeFromIso scans the same sorted list.
 */
package co.cymedor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cymedor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Country calling-code rows, name and "+code", sorted by the country name in the default locale.
 * The code is shown in tv_code, which the callers copy as the chosen code.
 */
public class CountryCodeAdapter extends BaseAdapter {

    /**
     * ISO 3166 two-letter region followed by its calling code, without "+".
     */
    private static final String CODES = "AF93 AX358 AL355 DZ213 AS1684 AD376 AO244 AI1264 AG1268 AR54 AM374 AW297"
            + " AU61 AT43 AZ994 BS1242 BH973 BD880 BB1246 BY375 BE32 BZ501 BJ229 BM1441 BT975 BO591 BQ599"
            + " BA387 BW267 BR55 IO246 VG1284 BN673 BG359 BF226 BI257 KH855 CM237 CA1 CV238 KY1345 CF236"
            + " TD235 CL56 CN86 CX61 CC61 CO57 KM269 CG242 CD243 CK682 CR506 CI225 HR385 CU53 CW599 CY357"
            + " CZ420 DK45 DJ253 DM1767 DO1809 EC593 EG20 SV503 GQ240 ER291 EE372 SZ268 ET251 FK500 FO298"
            + " FJ679 FI358 FR33 GF594 PF689 GA241 GM220 GE995 DE49 GH233 GI350 GR30 GL299 GD1473 GP590"
            + " GU1671 GT502 GG44 GN224 GW245 GY592 HT509 HN504 HK852 HU36 IS354 IN91 ID62 IR98 IQ964 IE353"
            + " IM44 IL972 IT39 JM1876 JP81 JE44 JO962 KZ7 KE254 KI686 KW965 KG996 LA856 LV371 LB961 LS266"
            + " LR231 LY218 LI423 LT370 LU352 MO853 MG261 MW265 MY60 MV960 ML223 MT356 MH692 MQ596 MR222"
            + " MU230 YT262 MX52 FM691 MD373 MC377 MN976 ME382 MS1664 MA212 MZ258 MM95 NA264 NR674 NP977"
            + " NL31 NC687 NZ64 NI505 NE227 NG234 NU683 NF672 KP850 MK389 MP1670 NO47 OM968 PK92 PW680"
            + " PS970 PA507 PG675 PY595 PE51 PH63 PL48 PT351 PR1787 QA974 RE262 RO40 RU7 RW250 BL590 SH290"
            + " KN1869 LC1758 MF590 PM508 VC1784 WS685 SM378 ST239 SA966 SN221 RS381 SC248 SL232 SG65 SX1721"
            + " SK421 SI386 SB677 SO252 ZA27 KR82 SS211 ES34 LK94 SD249 SR597 SE46 CH41 SY963 TW886 TJ992"
            + " TZ255 TH66 TL670 TG228 TK690 TO676 TT1868 TN216 TR90 TM993 TC1649 TV688 UG256 UA380 AE971"
            + " GB44 US1 UY598 UZ998 VU678 VA379 VE58 VN84 WF681 YE967 ZM260 ZW263";

    Context mContext;
    /**
     * Each entry is {iso, code, name}.
     */
    private List<String[]> mList = new ArrayList<>();

    public CountryCodeAdapter(Context context) {
        this.mContext = context;
        // Splitting on single spaces gives one entry per region; an entry such as "AU61" yields
        // iso "AU" from its first two characters and code "61" from index 2 on, whatever the
        // code's length.
        for (String entry : CODES.split(" ")) {
            String iso = entry.substring(0, 2);
            // A Locale with an empty language and only the region gives that country's name in the
            // current default locale.
            mList.add(new String[]{iso, entry.substring(2), new Locale("", iso).getDisplayCountry()});
        }
        // Names are computed and sorted once here, so changing the device language later does not
        // re-sort an adapter that already exists.
        Collections.sort(mList, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // The case-insensitive comparison keeps a name starting with a lower-case letter
                // among its neighbours instead of after every upper-case one.
                return a[2].compareToIgnoreCase(b[2]);
            }
        });
    }

    /**
     * Returns the calling code of a two-letter region (upper case), without "+", or "" when the
     * region is unknown.
     */
    public String getCountryCodeFromIso(String iso) {
        // A linear scan with an exact, case-sensitive match: "AU" returns "61" while "au" falls
        // through and returns "".
        for (String[] country : mList) {
            if (country[0].equals(iso)) {
                return country[1];
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_country_code, parent, false);
            holder.tvName = rowView.findViewById(R.id.tv_name);
            holder.tvCode = rowView.findViewById(R.id.tv_code);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        holder.tvName.setText(mList.get(position)[2]);
        // The stored code has no "+", so it is added only for display; "61" shows as "+61".
        holder.tvCode.setText("+".concat(mList.get(position)[1]));
        return rowView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvCode;
    }
}
