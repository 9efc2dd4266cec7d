/*
 * Lets the user pick whether an invoice is wanted and for whom, collects the contact details, and
 * hands the result back through EventBus. The Invoice passed in the intent extra "invoice" is the
 * working object. initViews restores the radio buttons and fields from it. The two radio-group
 * listeners then rewrite its type, title and detail as the choices change. The confirm button
 * validates the visible fields, copies them into the invoice, posts it and only then navigates
 * back.
 */
package com.galnebex

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.Invoice
import com.galnebex.date.DateUtils
import com.galnebex.module.EventBus

class InvoiceActivity : BaseActivity() {
    /**
     * This default is replaced in initViews. The cast there throws if the caller put no Invoice
     * under "invoice".
     */
    private var invoice: Invoice = Invoice()
    // 0 无 1:个人 2:单位
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_invoice)
    }

    override fun initViews() {
        toolbar.setTitle(getString(R.string.invoice_title))
        // 取缓存
        invoice = intent.getSerializableExtra("invoice") as Invoice
        // Type 1 checks the invoice option and shows the title section. Type 2 also checks
        // company, then shows and fills both company fields. Any other value, such as 0, leaves
        // the layout defaults as they are.
        when (invoice.invoiceType) {
            1 -> {
                findViewById<RadioButton>(R.id.rb_invoice_detail).isChecked = true
                findViewById<RelativeLayout>(R.id.layout_invoice_title).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<RadioButton>(R.id.rb_invoice_detail).isChecked = true
                findViewById<RadioButton>(R.id.rb_invoice_company).isChecked = true
                findViewById<RelativeLayout>(R.id.layout_invoice_title).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_invoice_company_name).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_invoice_company_num).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_invoice_company_name).setText(invoice.invoiceCompany)
                findViewById<EditText>(R.id.et_invoice_company_num).setText(invoice.invoiceNo)
            }
        }

        // This listener is registered after the restore above, so those programmatic checks do not
        // fire it and the cached values survive loading. Picking the invoice option always sets
        // type 1 with the personal title, whatever the detail group currently shows.
        findViewById<RadioGroup>(R.id.rg_invoice_content).setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when(checkedId) {
                    R.id.rb_invoice_detail -> {
                        findViewById<RelativeLayout>(R.id.layout_invoice_title).visibility = View.VISIBLE
                        invoice.invoiceDetail = getString(R.string.invoice_detail)
                        invoice.invoiceTitle = getString(R.string.personal)
                        invoice.invoiceType = 1
                    }
                    R.id.rb_invoice_no -> {
                        findViewById<RelativeLayout>(R.id.layout_invoice_title).visibility = View.GONE
                        invoice.invoiceDetail = getString(R.string.no_invoice)
                        invoice.invoiceType = 0
                        // From here on, the listeners and the confirm button work on a new default
                        // Invoice, so the cached values are dropped.
                        invoice = Invoice()
                    }
                }
            }
        })

        findViewById<RadioGroup>(R.id.rg_invoice_detail).setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when(checkedId) {
                    // Company clears the title and leaves invoiceCompany and invoiceNo to identify
                    // the buyer. Personal hides the company fields and restores the personal title
                    // string.
                    R.id.rb_invoice_company -> {
                        findViewById<EditText>(R.id.et_invoice_company_name).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.et_invoice_company_num).visibility = View.VISIBLE
                        invoice.invoiceType = 2
                        invoice.invoiceTitle = null
                    }
                    R.id.rb_invoice_personal -> {
                        findViewById<EditText>(R.id.et_invoice_company_name).visibility = View.GONE
                        findViewById<EditText>(R.id.et_invoice_company_num).visibility = View.GONE
                        invoice.invoiceType = 1
                        invoice.invoiceTitle = getString(R.string.personal)
                    }
                }
            }
        })

        // Validation runs only when the invoice option is checked. Fields are checked in this
        // order: email present, email format, phone, then company name and number if company is
        // chosen. The first failure puts an error on that field and returns without posting. With
        // no invoice chosen, the object is posted unchecked.
        findViewById<Button>(R.id.btn_invoice_sure).setOnClickListener {
            // 确定
            if(findViewById<RadioButton>(R.id.rb_invoice_detail).isChecked) {
                var et = findViewById<EditText>(R.id.et_invoice_email)
                if(et.text.isNullOrBlank()) {
                    et.error = getString(R.string.enter_email)
                    return@setOnClickListener
                }
                // The DateUtils.isEmail format check is reached only after the blank check passes.
                if(!DateUtils.isEmail(et.text.toString())) {
                    et.error = getString(R.string.email_format_error)
                    return@setOnClickListener
                }
                // Each value is stored as soon as it passes. A later failure can therefore leave
                // email or phone already updated on the invoice even though nothing is posted.
                invoice.invoiceEmail = et.text.toString()
                et = findViewById<EditText>(R.id.et_invoice_phone)
                if(et.text.isNullOrBlank()) {
                    et.error = getString(R.string.enter_invoice_phone)
                    return@setOnClickListener
                }
                invoice.invoicePhone = et.text.toString()
                if(findViewById<RadioButton>(R.id.rb_invoice_company).isChecked) {
                    et = findViewById<EditText>(R.id.et_invoice_company_name)
                    if(et.text.isNullOrBlank()) {
                        et.error = getString(R.string.enter_company_name)
                        return@setOnClickListener
                    }
                    invoice.invoiceCompany = et.text.toString()
                    et = findViewById<EditText>(R.id.et_invoice_company_num)
                    if(et.text.isNullOrBlank()) {
                        et.error = getString(R.string.enter_invoice_number)
                        return@setOnClickListener
                    }
                    invoice.invoiceNo = et.text.toString()
                }
            }
            // The same Invoice instance is posted with event code 115 before this screen closes,
            // so listeners receive the edited object.
            EventBus.post(BaseEvent(115, invoice))
            onNavigationBack()
        }

    }
}
