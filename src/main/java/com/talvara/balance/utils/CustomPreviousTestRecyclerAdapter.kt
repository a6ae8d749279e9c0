package com.talvara.balance.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talvara.balance.R
import com.talvara.balance.participant.PreviousTestItem

/**
 * Lists previous tests in the order given, one row each with its date, score and FRE. A tapped row
 * is reported to the listener with its position in that list.
 */
class CustomPreviousTestRecyclerAdapter(val context: Context,
                                        var items: ArrayList<PreviousTestItem>,
                                        var itemListener: RecyclerViewClickListener):
    RecyclerView.Adapter<CustomPreviousTestRecyclerAdapter.PreviousTestViewHolder>() {

    /**
     * The listener is fixed at holder creation, so a new itemListener only reaches holders made
     * afterwards.
     */
    class PreviousTestViewHolder(itemView: View, private val listener: RecyclerViewClickListener):
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val date = itemView.findViewById<TextView>(R.id.id_previous_test_date)
        val score = itemView.findViewById<TextView>(R.id.id_previous_test_score)
        val fre = itemView.findViewById<TextView>(R.id.id_previous_test_fre)

        fun bind(item: PreviousTestItem) {
            date.text = item.datetime
            score.text = item.score
            fre.text = item.fre
            // The holder itself handles the click and reads its position then, so a reused row
            // reports its current position.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // A row that is being removed or rebound has no position; its click is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            listener.recyclerViewListClicked(v, adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviousTestViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.previous_test_list_item, parent, false)
        return PreviousTestViewHolder(view, itemListener)
    }

    override fun getItemCount(): Int {
        // Follows whatever list items holds now; replacing or changing it is not shown to the view
        // on its own.
        return items.size
    }

    override fun onBindViewHolder(holder: PreviousTestViewHolder, position: Int) {
        holder.bind(items[position])
    }

    interface RecyclerViewClickListener {
        fun recyclerViewListClicked(v: View, position: Int)
    }
}
