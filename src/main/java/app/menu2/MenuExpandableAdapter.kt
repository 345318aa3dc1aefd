/*
 * Feeds a two-level menu to an ExpandableListView. Each header is a pair of an icon resource and a
 * title, and the title is the key into listDataChild for that group's child strings. Every header
 * title must therefore be present in the map, or getChild and getChildrenCount throw. Rows are
 * inflated only when no recycled view is passed in, then filled. Ids are plain positions, which is
 * why stable ids are reported as false.
 */
package app.menu2

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bestappsfree.musicringtonesfreedownload.R
import java.util.ArrayList
import java.util.HashMap

class MenuExpandableAdapter(
    private val context: Context?,
    private val listDataHeader: ArrayList<Pair<Int, String>>,
    private val listDataChild: HashMap<String, ArrayList<String>>
) : BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Looks up the child list by the header's title; a missing title throws through !!, and an
        // out-of-range position throws from the list.
        return listDataChild[listDataHeader[groupPosition].second]?.get(childPosition)!!
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Child strings are parsed as HTML, so markup such as bold tags in the menu text renders as
     * formatting.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {

        val childText = getChild(groupPosition, childPosition) as String

        var view = convertView
        if (view == null) {
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.menu_list_item, null)
        }

        view!!.findViewById<TextView>(R.id.lblListItem).text = Html.fromHtml(childText)

        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return listDataChild[listDataHeader[groupPosition].second]!!.size
    }

    override fun getGroup(groupPosition: Int): Pair<Int, String> {
        return listDataHeader[groupPosition]
    }

    override fun getGroupCount(): Int {
        return listDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * The trailing icon shows a link when the group has no children, and otherwise an expand or
     * collapse arrow that follows isExpanded; a layout without expandableIcon skips this step.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        val headerTitle = getGroup(groupPosition).second
        val imgID = getGroup(groupPosition).first

        var view = convertView
        if (view == null) {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.menu_list_item_header, null)
        }

        view!!.findViewById<TextView>(R.id.lblListHeader).text = headerTitle
        view.findViewById<ImageView>(R.id.headerIcon).setImageResource(imgID)

        val expandableIcon = view.findViewById<ImageView>(R.id.expandableIcon)
        expandableIcon?.let { icon ->
            if (getChildrenCount(groupPosition) == 0) {
                icon.setImageResource(R.drawable.ic_link)
            } else {
                icon.visibility = View.VISIBLE
                if (isExpanded) {
                    icon.setImageResource(R.drawable.ic_colapse)
                } else {
                    icon.setImageResource(R.drawable.ic_expand)
                }
            }
        }

        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
