/*
 * Task screen with three tabs backed by three fragments that are all added at start and switched
 * by show and hide rather than replaced. The radio group picks a tab, shows its fragment and asks
 * it to fetch its list; the first tab fetches once in onPostCreate. updateTabUI, called back by
 * the fragments, writes counts from TaskService onto the tab labels.
 */
package com.fenvoria.fsymanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.service.TaskService;

/**
 * 任务：新任务、进行中、全部三个页签
 */
public class TaskActivity extends FragmentActivity {

	private Button btn_bar_back;
	private Button btn_bar_add;
	private TextView tv_title;
	private RadioGroup rg_task;
	private RadioButton rb_new_task, rb_ongoing_task, rb_all_task;

	private NewTaskFragment mNewTaskFragment;
	private OngoingTaskFragment mOngoingTaskFragment;
	private AllTaskFragment mAllTaskFragment;
	/**
	 * Indexed the same as showTab's argument: 0 new, 1 ongoing, 2 all.
	 */
	private Fragment[] mFragments;

	private TaskService mTaskService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);

		// 各页签的Fragment在创建视图时就会调用updateTabUI，所以视图和数据服务要先准备好
		mTaskService = new TaskService(this);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		btn_bar_add = (Button) findViewById(R.id.btn_bar_add);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rg_task = (RadioGroup) findViewById(R.id.rg_task);
		rb_new_task = (RadioButton) findViewById(R.id.rb_new_task);
		rb_ongoing_task = (RadioButton) findViewById(R.id.rb_ongoing_task);
		rb_all_task = (RadioButton) findViewById(R.id.rb_all_task);

		tv_title.setText("任务");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 新建任务：ActivityCreatTask保存后自己同步任务列表，回来时各页签在onResume里重新读取
		btn_bar_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskActivity.this, ActivityCreatTask.class);
				startActivity(intent);
			}
		});

		mNewTaskFragment = NewTaskFragment.create();
		mOngoingTaskFragment = OngoingTaskFragment.create();
		mAllTaskFragment = AllTaskFragment.create();
		mFragments = new Fragment[] { mNewTaskFragment, mOngoingTaskFragment, mAllTaskFragment };

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.task_content, mNewTaskFragment);
		ft.add(R.id.task_content, mOngoingTaskFragment);
		ft.add(R.id.task_content, mAllTaskFragment);
		// All three stay added so each keeps its view and state while hidden; only the new-task
		// tab starts visible.
		ft.hide(mOngoingTaskFragment);
		ft.hide(mAllTaskFragment);
		ft.commit();

		rg_task.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_new_task:
					// Each case shows its fragment and then refreshes its list, so every tab
					// switch triggers a fetch.
					showTab(0);
					mNewTaskFragment.getTaskList();
					break;
				case R.id.rb_ongoing_task:
					showTab(1);
					mOngoingTaskFragment.getTaskList();
					break;
				case R.id.rb_all_task:
					showTab(2);
					mAllTaskFragment.getTaskList();
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onStart之后三个Fragment已经创建好视图，这时再从后台同步
		mNewTaskFragment.getTaskList();
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Shows exactly one fragment and hides the rest in one transaction, e.g. showTab(1) shows
		// ongoing and hides new and all.
		for (int i = 0; i < mFragments.length; i++) {
			if (i == index) {
				ft.show(mFragments[i]);
			} else {
				ft.hide(mFragments[i]);
			}
		}
		ft.commit();
	}

	/**
	 * 更新页签上的任务数量
	 */
	public void updateTabUI() {
		// Each count is a fresh service query, so labels match storage at call time, e.g. two new
		// tasks give 新任务(2).
		rb_new_task.setText("新任务(" + mTaskService.getNewTaskList().size() + ")");
		rb_ongoing_task.setText("进行中(" + mTaskService.getOngoingTaskList().size() + ")");
		rb_all_task.setText("全部(" + mTaskService.getAllTaskList().size() + ")");
	}
}
