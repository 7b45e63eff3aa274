/*
 * Turns a user flag response into the tag list shown by UserInfoActivity: a zero code refills
 * activity.list and attaches a new FlowLayoutAdapter to mFlFlag. The adapter reads activity.isEdit
 * on every bind and click, so a long press flips edit mode and refreshes, and a click in edit mode
 * stores the chosen tag on the activity before opening the pay dialog.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View

import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.view.flowLayout.FlowLayoutAdapter
import com.lorsalin.takingtaxi.vo.Impression
import com.lorsalin.takingtaxi.vo.UserFlag

import io.reactivex.functions.Consumer

class FlagConsumer<T>(private val activity: UserInfoActivity) : Consumer<Any> {
    override fun accept(o: Any?) {
        val flag = o as UserFlag
        //更新UI
        activity.runOnUiThread {
            // A null or nonzero code leaves the list and adapter untouched.
            if (flag.code != null && flag.code == 0) {
                // Clearing first keeps repeated responses from duplicating tags.
                activity.list.clear()
                activity.impression = flag.content
                if (activity.impression!!.size > 0) {
                    for (impression in activity.impression!!) {
                        activity.list.add(impression)
                    }
                    // A new adapter replaces the previous one on every non-empty response.
                    activity.flowLayoutAdapter = object : FlowLayoutAdapter<Impression>(activity.list) {

                        override fun getItemLayoutID(position: Int, bean: Impression): Int {
                            return R.layout.item_flag_layout
                        }

                        //绑定数据到View
                        override fun bindDataToView(holder: ViewHolder, position: Int, bean: Impression) {
                            // A tag named Fast with num 3 shows as "Fast  (3)".
                            holder.setText(R.id.tv, bean.name + "  (" + bean.num + ")")
                            if (activity.isEdit) {
                                holder.setVisible(R.id.iv)
                            } else {
                                holder.setInVisible(R.id.iv)
                            }
                        }

                        override fun onItemClick(position: Int, bean: Impression) {
                            //点击事件
                            if (activity.isEdit) {
                                // thisPosition is the index FlowRemoveConsumer later removes from
                                // the adapter.
                                activity.flagPosition = bean.id
                                activity.flagName = bean.name
                                activity.thisPosition = position
                                activity.num = bean.num
                                activity.showPayFlagDialog()
                            }
                        }

                        override fun onItemLongClick(position: Int, bean: Impression?) {
                            super.onItemLongClick(position, bean)
                            if (activity.isEdit) {
                                // The label is chosen from the mode before isEdit is flipped
                                // below.
                                activity.mTvEdit!!.text = "编辑"
                            } else {
                                activity.mTvEdit!!.text = "完成"
                            }
                            activity.isEdit = !activity.isEdit
                            // Rebinding shows or hides each item's icon for the new mode.
                            activity.flowLayoutAdapter!!.notifyDataSetChanged()
                        }
                    }
                    activity.mFlFlag!!.setAdapter(activity.flowLayoutAdapter)
                    activity.flowLayoutAdapter!!.notifyDataSetChanged()
                } else {
                    // With no impressions the edit button is hidden.
                    activity.mTvEdit!!.visibility = View.GONE
                    activity.flowLayoutAdapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
