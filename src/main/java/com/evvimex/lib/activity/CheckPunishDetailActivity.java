/*
 * Shows one inspection item taken from the intent: its name, fine amount and description, a status
 * badge and a pull-to-refresh list of flow records. Records come first from a local cache and then
 * from the server. After every server reply, controlBottomBtn picks the bottom buttons from the
 * role of the current user, the item's status and the first flow record. Photos are stored locally
 * under the key "billno-itemid" with the name "projectPatrolInfo". Submitting sends a JSON array
 * built from those photos; on success it deletes them and closes the screen.
 */
package com.evvimex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.KScreen;
import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.R;
import com.evvimex.lib.adapter.CheckPunishFlowAdapter;
import com.evvimex.lib.common.UIHelper;
import com.evvimex.lib.entity.CheckPunishChild;
import com.evvimex.lib.entity.CheckPunishFlowInfo;
import com.evvimex.lib.entity.House;
import com.evvimex.lib.entity.ImgInfo;
import com.evvimex.lib.face.CheckPunishDetailFace;
import com.evvimex.lib.face.CheckPunishFace;
import com.evvimex.lib.face.LocalImgFace2;
import com.evvimex.lib.utils.ConfirmDialog;
import com.evvimex.lib.utils.ProgressDialog;
import com.evvimex.lib.utils.TitleUtils;
import com.evvimex.lib.utils.ULog;
import com.evvimex.lib.view.ScrollListView;

import java.util.ArrayList;

public class CheckPunishDetailActivity extends BaseActivity {
    private TextView tvTitle, tvPunishDetail, tvContent, tvTopTitle;
    private LinearLayout rlBottom;
    private ImageView ivImgStatus;
    private Button btnConfirmValue, btnUploadPic, btnApplyAcceptance;
    /**
     * Item passed in as the "CheckPunishChild" extra; its status is read only from the intent and
     * is never updated from the flow records.
     */
    private CheckPunishChild model;
    /**
     * Supplies the bill number for local photo keys and for the submit request.
     */
    private House house;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollListView lvList;
    private CheckPunishFlowAdapter mAdapter;
    /**
     * Replaced wholesale by the cache load and by each server reply; may be null after either.
     */
    private ArrayList<CheckPunishFlowInfo> mFlowList;
    private View vLine, vSplit;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_check_punish_detail);
        dialog = new ProgressDialog(this);
        initView();
        initData();
    }

    private void initData() {
        try {
            model = (CheckPunishChild) getIntent().getSerializableExtra("CheckPunishChild");
            house = (House) getIntent().getSerializableExtra("House");
            // A missing extra becomes an empty item, whose id is not above zero, so the check
            // below skips all setup; the title, listeners and adapter are then never set.
            if (model == null)
                model = new CheckPunishChild();
            if (model != null && model.id > 0) {
                ULog.e("detail--" + model.toString());
                TitleUtils.setBack(this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Confirms straight away only when local photos exist; otherwise it offers to go
                // and take them first.
                btnConfirmValue.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (uploadPicBtnText()) {
                            submitData(1, 1);
                        } else {
                            uploadPicDialog();
                        }

                    }
                });
                btnUploadPic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkUploadPic();
                    }
                });
                btnApplyAcceptance.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the item with status 0 and no image ids.
                        submitData(0, 2);
                    }
                });
                tvTopTitle.setText(getString(R.string.detail_info));
                // Appending "" turns the number fields into text; a null field shows as the word
                // null.
                tvTitle.setText(model.name + "");
                tvPunishDetail.setText(model.amercement + "");
                tvContent.setText(model.description + "");
                // The badge is visible by default; status 1 hides it but keeps its space, and 0,
                // -1 and 2 each choose a drawable. Other values keep whatever image the layout
                // gives.
                ivImgStatus.setVisibility(View.VISIBLE);
                if (model.status == 1)
                    ivImgStatus.setVisibility(View.INVISIBLE);
                if (model.status == 0)
                    ivImgStatus.setImageResource(R.drawable.icon_bg_rectification);
                if (model.status == -1)
                    ivImgStatus.setImageResource(R.drawable.icon_bg_unqualified);
                if (model.status == 2)
                    ivImgStatus.setImageResource(R.drawable.icon_bg_nosubmit);

                initSwipeLayout(swipeRefreshLayout);
                // The adapter and list are created before changList, which needs both.
                mAdapter = new CheckPunishFlowAdapter(this, 0);
                lvList.setAdapter(mAdapter);
                mFlowList = new ArrayList<CheckPunishFlowInfo>();
                changList();
            }
        } catch (Exception ex) {
            ULog.e(ex.toString());
        }
    }

    private void initSwipeLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.main_green,
                R.color.main_blue);
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                KScreen.dip2px(this, 30));
        // A pull reloads the cache and then the server copy; the spinner stops in the server
        // callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFlow();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after AddPhotoActivity, so the flow
        // list, buttons and photo label reflect newly added photos.
        getFlow();
    }

    private void changList() {
        mAdapter.setList(mFlowList);
        mAdapter.notifyDataSetChanged();

        // The divider line is shown only while there is at least one flow record.
        if (mFlowList == null || mFlowList.size() == 0) {
            vLine.setVisibility(View.GONE);
        } else {
            vLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * getStr returns "" when nothing was added to the array, so a confirm with no local photos
     * stops here with a toast instead of sending "[]".
     */
    private void submitData(int status, int type) {
        String str = getStr(status, type);
        if (TextUtils.isEmpty(str)) {
            ToastUtils.getToast(this, "没有可提交的数据");
            return;
        }
        ULog.e("提交数据---" + str);
        sub(str, status);
    }

    /**
     * The progress dialog is dismissed on success, on failure and on an exception, so it never
     * stays up.
     */
    private void sub(String str, final int status) {
        dialog.show();
        final CheckPunishFace pface = new CheckPunishFace(this);
        pface.subCheckPunish(house.getBillno(), str, new OnHttpbackLinstener() {

            @Override
            public void onBack(HttpRsq r) {
                try {
                    if (requestResult(CheckPunishDetailActivity.this, r, null)) {
                        // Same key under which goUploadPic stores the photos and getStr reads
                        // them.
                        String tempID = house.getBillno() + "-" + model.id;
                        ArrayList<ImgInfo> listPic = new LocalImgFace2(
                                CheckPunishDetailActivity.this).getList(tempID,
                                "projectPatrolInfo");
                        if (listPic != null && listPic.size() > 0) {
                            // Deletes the sent photos one by one, so a later visit does not treat
                            // them as still pending.
                            for (int k = 0; k < listPic.size(); k++) {
                                new LocalImgFace2(
                                        CheckPunishDetailActivity.this).delete(
                                        tempID, "projectPatrolInfo",
                                        listPic.get(k).getFilepath());

                            }
                        }

                        dialog.dismiss();
                        ToastUtils.getToast(CheckPunishDetailActivity.this,
                                getString(R.string.data_upload_suc));
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception ex) {
                    ULog.e("ex:" + ex.toString());
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * Type 1 sends the local photo ids, and any other type sends only the item id and status.
     * Example: item 7 with photos 11 and 12 and status 1 gives
     * [{"itemid":7,"imgids":[11,12],"status":1}]; type 2 with status 0 gives
     * [{"itemid":7,"status":0}].
     */
    private String getStr(int status, int type) {
        StringBuffer sb = new StringBuffer("[");
        if (type == 1) {
            ArrayList<ImgInfo> listPic = new LocalImgFace2(
                    CheckPunishDetailActivity.this).getList(house.getBillno()
                    + "-" + model.id, "projectPatrolInfo");
            StringBuffer sBuffer = new StringBuffer();

            if (listPic != null && listPic.size() > 0) {
                sb.append("{");
                sb.append("\"itemid\":" + model.id + ",");
                for (int k = 0; k < listPic.size(); k++) {
                    // The last id gets no trailing comma, so the ids form a valid JSON array.
                    if (k == (listPic.size() - 1)) {
                        sBuffer.append(listPic.get(k).getId());
                    } else {
                        sBuffer.append(listPic.get(k).getId() + ",");
                    }
                }
                sb.append("\"imgids\":[" + sBuffer.toString() + "],");
                sb.append("\"status\":" + status);
                sb.append("}");
            }
        } else {
            sb.append("{");
            sb.append("\"itemid\":" + model.id + ",");
            sb.append("\"status\":" + status);
            sb.append("}");
        }
        sb.append("]");
        // "[" plus "]" is two characters, so a length of two or less means no object was added.
        return sb.toString().length() > 2 ? sb.toString() : "";
    }

    public void checkUploadPic() {
        final ConfirmDialog mesDialog = new ConfirmDialog(this, getString(R.string.is_have_user_up), "确定", "取消");
        mesDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                mesDialog.dismiss();
                goUploadPic();
            }

            @Override
            public void doCancel() {
                mesDialog.dismiss();
            }
        });
        // A confirm prompt appears only when the first flow record is a rejection by another user
        // (result 1); results 0 and 2 open the photo screen directly.
        if (checkIsCurrentUserUp() == 1) {
            mesDialog.show();
        } else {
            goUploadPic();
        }
    }

    private void goUploadPic() {
        Intent intent = new Intent(this, AddPhotoActivity.class);
        // The id and name extras set where AddPhotoActivity's photos are stored, matching the key
        // used when submitting.
        intent.putExtra("id", house.getBillno() + "-"
                + model.id);
        intent.putExtra("name", "projectPatrolInfo");
        intent.putExtra("House", house);
        startActivity(intent);

    }

    private void uploadPicDialog() {
        final ConfirmDialog dialogd = new ConfirmDialog(this, "你尚未上传验收照片，是否现在去上传？", "上传照片", "取消");
        dialogd.show();
        // The back key cannot close this prompt, so the user has to choose one of its two buttons.
        dialogd.setCancelable(false);
        dialogd.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                dialogd.dismiss();
                goUploadPic();

            }

            @Override
            public void doCancel() {
                dialogd.dismiss();
            }
        });

    }

    private void getLocFlow(){
        // The list is replaced even when the cache returns nothing, but the adapter is refreshed
        // only when entries exist, so an empty cache leaves the previous rows on screen.
        mFlowList = (ArrayList<CheckPunishFlowInfo>) new CheckPunishDetailFace(this).getLocalList(model.billno,model.id + "");
        if (mFlowList != null && mFlowList.size() > 0)
            changList();
    }

    private void getFlow() {
        getLocFlow();
        // Without a valid id only the cached records are used and no request is sent.
        if (model == null || model.id < 1)
            return;
        new CheckPunishDetailFace(this).getList(model.billno, model.id + "",
                new OnHttpbackLinstener() {

                    @Override
                    public void onBack(HttpRsq r) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The current list is passed along with the reply; the replacement below
                        // happens only when requestResult reports success.
                        if (requestResult(CheckPunishDetailActivity.this, r,
                                mFlowList)) {
                            // Null or empty data empties the list on screen too, so it matches
                            // the buttons.
                            if (r.data == null)
                                mFlowList = null;
                            else {
                                mFlowList = (ArrayList<CheckPunishFlowInfo>) r.data;
                            }
                            changList();

                        }


                        // Runs after every reply, successful or not, so a failed request decides
                        // the buttons from the cached list.
                        controlBottomBtn();

                    }
                });
    }

    /**
     * With no flow records, role 2 sees only the photo button and role 3 sees none. With records,
     * status -1 gives role 2 a choice based on the first record (0: confirm only, 1: confirm and
     * photo, 2: no change), and role 3 gets only apply-acceptance. Status 0 gives role 2 confirm
     * and photo, and status 1 gives role 2 only photo; role 3 sees none for either. Other roles or
     * statuses leave the visibility as it was.
     */
    private void controlBottomBtn(){
        if (mFlowList == null || mFlowList.size() == 0) {
            ULog.e("没有列表流程数据---");
            if (BaseApplication.currentUser.getRoleStatus() == 2) {
                btnConfirmValue.setVisibility(View.GONE);
                btnUploadPic.setVisibility(View.VISIBLE);
                btnApplyAcceptance.setVisibility(View.GONE);
                rlBottom.setVisibility(View.VISIBLE);
                uploadPicBtnText();
            }
            if (BaseApplication.currentUser.getRoleStatus() == 3) {
                hideALLBottomBtn();
            }
        } else {
            if (model.status == -1) {
                if (BaseApplication.currentUser
                        .getRoleStatus() == 2) {
                    int curStatus = checkIsCurrentUserUp();
                    ULog.e("返回的状态值---" + curStatus);
                    if (curStatus == 0) {
                        ULog.e("------------需要隐藏上传图片按钮");
                        btnConfirmValue.setVisibility(View.VISIBLE);
                        btnUploadPic.setVisibility(View.GONE);
                        btnApplyAcceptance.setVisibility(View.GONE);
                        rlBottom.setVisibility(View.VISIBLE);
                    } else if (curStatus == 1) {
                        btnConfirmValue.setVisibility(View.VISIBLE);
                        btnUploadPic.setVisibility(View.VISIBLE);
                        btnApplyAcceptance.setVisibility(View.GONE);
                        rlBottom.setVisibility(View.VISIBLE);
                        uploadPicBtnText();

                    }

                }
                if (BaseApplication.currentUser
                        .getRoleStatus() == 3) {
                    ULog.e("当前状态：不合格，角色：项目经理，需要显示申请验收");
                    btnConfirmValue.setVisibility(View.GONE);
                    btnUploadPic.setVisibility(View.GONE);
                    btnApplyAcceptance.setVisibility(View.VISIBLE);
                    rlBottom.setVisibility(View.VISIBLE);
                }
            }
            else if(model.status==0){
                if (BaseApplication.currentUser
                        .getRoleStatus() == 2) {
                    btnConfirmValue.setVisibility(View.VISIBLE);
                    btnUploadPic.setVisibility(View.VISIBLE);
                    btnApplyAcceptance.setVisibility(View.GONE);
                    rlBottom.setVisibility(View.VISIBLE);
                    uploadPicBtnText();
                }
                if (BaseApplication.currentUser
                        .getRoleStatus() == 3) {
                    hideALLBottomBtn();
                }

            }
            else if(model.status==1){
                if (BaseApplication.currentUser
                        .getRoleStatus() == 2) {
                    btnConfirmValue.setVisibility(View.GONE);
                    btnUploadPic.setVisibility(View.VISIBLE);
                    btnApplyAcceptance.setVisibility(View.GONE);
                    rlBottom.setVisibility(View.VISIBLE);
                    uploadPicBtnText();
                }
                if (BaseApplication.currentUser
                        .getRoleStatus() == 3) {
                    hideALLBottomBtn();
                }

            }

        }

        // The split line is shown only when confirm and photo buttons sit side by side.
        if (btnConfirmValue.getVisibility()==View.VISIBLE&&btnUploadPic.getVisibility()==View.VISIBLE){
            vSplit.setVisibility(View.VISIBLE);
        }else {
            vSplit.setVisibility(View.GONE);
        }
    }

    private void hideALLBottomBtn(){
        btnConfirmValue.setVisibility(View.GONE);
        btnUploadPic.setVisibility(View.GONE);
        btnApplyAcceptance.setVisibility(View.GONE);
        rlBottom.setVisibility(View.GONE);
    }


    /**
     * Does two jobs: it relabels the photo button by whether local photos exist, and it returns
     * that result, which the confirm click uses to decide between submitting and prompting.
     */
    private Boolean uploadPicBtnText(){
        Boolean b;
        ArrayList<ImgInfo> lisPic = UIHelper.getLocImgData(CheckPunishDetailActivity.this, house.getBillno(), model.id + "");
        if (lisPic != null && lisPic.size() > 0) {
            btnUploadPic.setText(getString(R.string.upload_wrong_pic2));
            b=true;
        } else {
            btnUploadPic.setText(getString(R.string.upload_wrong_pic));
            b=false;
        }
        return b;
    }

    // 0: latest rejection is by the current user, 1: by another user, 2: otherwise
    private int checkIsCurrentUserUp() {
        // Only the first record is looked at; a first record whose status is not -1 also yields 2.
        int i = 2;
        if (mFlowList != null && mFlowList.size() > 0) {
            CheckPunishFlowInfo flow = mFlowList.get(0);
            if (flow.status == -1) {
                if (flow.userid.equals(BaseApplication.currentUser.getUserid()))
                    i = 0;
                else {
                    i = 1;
                }
            }
        }
        return i;
    }

    private void initView() {
        // Called before initData, which sets text and listeners on these views.
        tvTopTitle = (TextView) findViewById(R.id.az_title_include_txt);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPunishDetail = (TextView) findViewById(R.id.tv_punish_detail);
        tvContent = (TextView) findViewById(R.id.tv_content);
        lvList = (ScrollListView) findViewById(R.id.lv_list);
        rlBottom = (LinearLayout) findViewById(R.id.rl_bottom);
        ivImgStatus = (ImageView) findViewById(R.id.iv_img_status);
        btnConfirmValue = (Button) findViewById(R.id.btn_comfirm_is_value);
        btnUploadPic = (Button) findViewById(R.id.btn_upload_pic);
        btnApplyAcceptance = (Button) findViewById(R.id.btn_apply_acceptance);
        vLine = findViewById(R.id.v_line);
        vSplit = findViewById(R.id.v_split);
    }

}
