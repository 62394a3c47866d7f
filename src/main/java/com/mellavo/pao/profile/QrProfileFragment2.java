package com.mellavo.pao.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.EnumMap;
import java.util.Map;

/**
 * My Info: the signed-in user's profile from the user Realm, and a QR code of the same details
 * (name, job title, company, email and contact number, one a line). With no stored user the empty
 * view shows. The user is written while the schedule runs, so the screen redraws on every change.
 */
public class QrProfileFragment2 extends FirebaseFragment {
    private static final int QR_SIZE = 512;

    private View emptyView;
    private View profileView;
    private ImageView ivQr;
    private TextView tvName, tvJobTitle, tvCompany, tvEmail, tvContactNumber;
    private RealmResults<User> users;

    private RealmChangeListener<RealmResults<User>> userChangeListener = new RealmChangeListener<RealmResults<User>>() {
        @Override
        public void onChange(RealmResults<User> element) {
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_qr_profile, container, false);

        profileView = view.findViewById(R.id.profile_form);
        ivQr = (ImageView) view.findViewById(R.id.iv_qr);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvJobTitle = (TextView) view.findViewById(R.id.tv_job_title);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvContactNumber = (TextView) view.findViewById(R.id.tv_contact_number);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_profile, getString(R.string.empty_profile_main), getString(R.string.empty_profile_desc));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kept in a field, since the listener only fires while its results are held.
        users = userRealm.where(User.class).findAll();
        users.addChangeListener(userChangeListener);
        updateUI();
    }

    @Override
    public void onStop() {
        users.removeChangeListener(userChangeListener);
        super.onStop();
    }

    protected void updateUI() {
        User user = userRealm.where(User.class).findFirst();

        if (user == null) {
            profileView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        profileView.setVisibility(View.VISIBLE);

        String[] details = {user.getFullName(), user.getJobTitle(), user.getCompany(),
                user.getEmail(), user.getContactNumber()};
        tvName.setText(details[0]);
        tvJobTitle.setText(details[1]);
        tvCompany.setText(details[2]);
        tvEmail.setText(details[3]);
        tvContactNumber.setText(details[4]);

        // A missing detail is an empty line, so each detail keeps its line in the code.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < details.length; i++) {
            if (i > 0) {
                text.append('\n');
            }
            if (details[i] != null) {
                text.append(details[i]);
            }
        }
        ivQr.setImageBitmap(createQrCode(text.toString(), QR_SIZE));
    }

    /**
     * Draws text as a black-on-white QR code of size by size pixels, or returns null when ZXing
     * cannot encode it.
     */
    private static Bitmap createQrCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            PrintException.print(QrProfileFragment2.class.getSimpleName(), e);
            return null;
        }
    }
}
