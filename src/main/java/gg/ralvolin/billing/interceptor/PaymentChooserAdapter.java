/*
 * Binds each IapSettingOption to a card row and keeps a single selection index, which the activity
 * reads through getSelectedItem when Proceed is pressed. Tapping a card stores its position and
 * rebinds every row, so that only that card and its radio button show as selected.
 */
package gg.ralvolin.billing.interceptor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gg.ralvolin.billing.interceptor.bean.IapSettingOption;

import java.util.List;

public class PaymentChooserAdapter extends RecyclerView.Adapter<PaymentChooserAdapter.PaymentViewHolder> {

    private List<IapSettingOption> options;

    /**
     * Starts at 0 so the first option is preselected. getSelectedItem therefore needs a non-empty
     * list, which the activity checks before creating the adapter.
     */
    private int selectedIndex = 0;

    PaymentChooserAdapter(List<IapSettingOption> options) {
        this.options = options;
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_chooser, parent, false);
        return new PaymentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        IapSettingOption option = options.get(position);
        Glide.with(holder.itemView.getContext())
            .load(option.getIconUrl())
            .into(holder.ivIcon);
        holder.tvTitle.setText(option.getHeaderText());
        holder.tvDesc.setText(option.getBodyText());
        // Checked and selected state come from selectedIndex on every bind, so a recycled view
        // never keeps an old row's check.
        holder.rbIndicator.setChecked(selectedIndex == position);
        holder.rlPaymentCard.setSelected(selectedIndex == position);

        holder.tvHelperText.setText(option.getHelperText());
        holder.tvHelperText.setVisibility(option.isShowHelperText() ? View.VISIBLE : View.GONE);

        holder.rlPaymentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the card is clicked rather than captured at bind time,
                // which could be stale. notifyDataSetChanged then rebinds all rows to move the
                // check.
                selectedIndex = holder.getBindingAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return options != null ? options.size() : 0;
    }

    public IapSettingOption getSelectedItem() {
        return options.get(selectedIndex);
    }

    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlPaymentCard;
        ImageView ivIcon;
        TextView tvTitle, tvDesc;
        RadioButton rbIndicator;

        TextView tvHelperText;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            rlPaymentCard = itemView.findViewById(R.id.rl_payment_card);
            ivIcon = itemView.findViewById(R.id.iv_payment_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_description);
            rbIndicator = itemView.findViewById(R.id.rb_select_indicator);
            tvHelperText = itemView.findViewById(R.id.tv_helper_text);
        }
    }

    public interface PaymentOptionSelectedListener {
        void onSelected(int position, IapSettingOption option);
    }
}
