/*
 * Reference tab made of eight buttons that open the account screens. onAttach stores the host
 * activity, and onCreateView wires every button to this fragment and registers the fragment with
 * the application object. onClick then launches the screen matching the tapped button's id. Three
 * buttons delegate to FXCommonUtil; the other five start an activity directly with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package elnenia.com.stock365.mobile.accountInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import elnenia.com.stock365.mobile.R;
import elnenia.com.stock365.mobile.accountInfo.accountMargin.SyoukokinJokyoActivity;
import elnenia.com.stock365.mobile.accountInfo.kinri.KinriHaitouActivity;
import elnenia.com.stock365.mobile.accountInfo.marginList.ShohinActivity;
import elnenia.com.stock365.mobile.accountInfo.marketRate.SobaActivity;
import elnenia.com.stock365.mobile.accountInfo.nyusyukin.NyusyukinHistoryActivity;
import elnenia.com.stock365.mobile.common.BaseFragment;
import elnenia.com.stock365.mobile.util.FXCommonUtil;
import elnenia.com.stock365.mobile.util.GlobalInfo;

public class ReferenceTabFragment extends BaseFragment implements View.OnClickListener {

    // アクティビティ
    private Activity activity;


    /**
     * Copies args into a fresh Bundle, so null args still give the fragment a non-null, empty
     * arguments bundle.
     */
    public static ReferenceTabFragment newInstance(Bundle args) {
        ReferenceTabFragment f = new ReferenceTabFragment();
        Bundle bundle = new Bundle();

        if(args != null) {
            bundle.putAll(args);
        }
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_reference_main, container, false);

        initComponent(view);

        // Relies on onAttach having stored an activity and on the application being a GlobalInfo;
        // otherwise the call or cast throws.
        GlobalInfo.class.cast(activity.getApplication()).setReferenceTabFragment(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The switch matches the ids wired in initComponent, and an unknown id does nothing.
        switch (v.getId()) {
            case R.id.chumon_list:
                FXCommonUtil.startChumonListActivity(activity);
                break;
            case R.id.position_list:
                FXCommonUtil.startPositionListActivity(activity);
                break;
            case R.id.kinri_haitou_gaku:
                Intent intent = new Intent(activity, KinriHaitouActivity.class);
                // If this activity is already in the task, the activities above it are finished
                // instead of another copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.yakujo_history:
                FXCommonUtil.startYakujoActivity(activity);
                break;
            case R.id.syokokin_jokyo:
                Intent syakinIntent =new Intent(activity, SyoukokinJokyoActivity.class);
                syakinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(syakinIntent);
                break;
            case R.id.soba:
                Intent sobaIntent =new Intent(activity, SobaActivity.class);
                sobaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(sobaIntent);
                break;
            case R.id.shohin:
                Intent shohinIntent =new Intent(activity, ShohinActivity.class);
                shohinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(shohinIntent);
                break;
            case R.id.nyusyukin_history:
                Intent nyusyukinIntent =new Intent(activity, NyusyukinHistoryActivity.class);
                nyusyukinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nyusyukinIntent);
                break;
        }
    }

    /**
     * Every button handled in onClick is registered here; a new button needs both an id case there
     * and a listener here.
     */
    private void initComponent(View view) {
        Button chumonListButton = (Button) view.findViewById(R.id.chumon_list);
        chumonListButton.setOnClickListener(this);
        Button positionListButton = (Button) view.findViewById(R.id.position_list);
        positionListButton.setOnClickListener(this);
        Button kinriHaitouGakuButton = (Button) view.findViewById(R.id.kinri_haitou_gaku);
        kinriHaitouGakuButton.setOnClickListener(this);
        Button yakujoHistoryButton = (Button) view.findViewById(R.id.yakujo_history);
        yakujoHistoryButton.setOnClickListener(this);
        Button syokokinJokyoButton = (Button) view.findViewById(R.id.syokokin_jokyo);
        syokokinJokyoButton.setOnClickListener(this);
        Button sobaButton = (Button) view.findViewById(R.id.soba);
        sobaButton.setOnClickListener(this);
        Button shohinButton = (Button) view.findViewById(R.id.shohin);
        shohinButton.setOnClickListener(this);
        Button nyusyukinHistoryButton = (Button) view.findViewById(R.id.nyusyukin_history);
        nyusyukinHistoryButton.setOnClickListener(this);
    }
}
