/*
 * Shows the details of one execution, taken from a YakujoInfo that the caller passes as the
 * serializable intent extra "yakujo_detail". Each field of that object is copied into its own
 * TextView. The profit and swap values also take their text colours from the object. No server
 * request is made, and the back button closes the screen.
 */
package elnenia.com.stock365.mobile.accountInfo.executionList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.common.ModalBaseActivity;

/**
 * 約定参照
 *
 * 約定参照詳細
 */
public class YakujoDetailActivity extends ModalBaseActivity implements View.OnClickListener {

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yakujo_detail);
        // 戻るボタンが押されたら、モーダルダイアログページを閉じる
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.execution_reference));
        btnBack.setOnClickListener(this);
        Intent intent = getIntent();

        // If the extra is absent, every field keeps its layout default; only the back button is
        // wired.
        YakujoInfo yakujoInfo = (YakujoInfo) intent.getSerializableExtra("yakujo_detail");
        if(yakujoInfo != null){
            TextView yakujoNo = (TextView) findViewById(R.id.yakujo_no);
            yakujoNo.setText(yakujoInfo.getYakujoSeiritsuNo());
            TextView date = (TextView) findViewById(R.id.yakujo_dt);
            date.setText(yakujoInfo.getYakujoSeritsuDt());
            TextView chumonDt = (TextView) findViewById(R.id.chumon_dt);
            chumonDt.setText(yakujoInfo.getChumonUketsukeDt());
            TextView shohin = (TextView) findViewById(R.id.shohin);
            shohin.setText(yakujoInfo.getShohinCD());
            TextView shinkiKessai = (TextView) findViewById(R.id.shinki_kessai);
            shinkiKessai.setText(yakujoInfo.getShinkiKessaiKbn());
            TextView baibai = (TextView) findViewById(R.id.baibai);
            baibai.setText(yakujoInfo.getBaibaiKbn());
            TextView yakujoNum = (TextView) findViewById(R.id.yakujo_num);
            yakujoNum.setText(yakujoInfo.getYakujyoNum());
            TextView shikkoCnd = (TextView) findViewById(R.id.shikko_cnd);
            shikkoCnd.setText(yakujoInfo.getShikkoCnd());
            TextView yakujoKakaku = (TextView) findViewById(R.id.yakujo_kakaku);
            yakujoKakaku.setText(yakujoInfo.getYakujoKakakuKin());
            TextView kessaiAiteYakujoKakaku = (TextView) findViewById(R.id.kessai_aite_yakujo_kakaku);
            kessaiAiteYakujoKakaku.setText(yakujoInfo.getKessaiAiteYakujoKakaku());
            TextView kawaseSoneki = (TextView) findViewById(R.id.kawase_soneki);
            kawaseSoneki.setText(yakujoInfo.getKawaseSoneki());//設定値
            // The colour comes precomputed from YakujoInfo; the other fields keep the layout's
            // text colour.
            kawaseSoneki.setTextColor(yakujoInfo.getKawaseSonekiColor());//設定色
            TextView swapPoint = (TextView) findViewById(R.id.swappoint);
            swapPoint.setText(yakujoInfo.getSpKin());//設定値
            swapPoint.setTextColor(yakujoInfo.getSpColor());
            TextView fee = (TextView) findViewById(R.id.tesuryo_with_tax);
            fee.setText(yakujoInfo.getTesuryo());
        }
    }

    /**
     * Left empty because all data comes from the intent, so there is nothing to reload.
     */
    @Override
    public void reRequest() {
        // 使用しない
    }

    /**{@inheritDoc}*/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back button is handled; clicks from any other view are ignored.
        if (id == R.id.btn_back) {
            finish();
        }
    }
}
