/*
 * newInstance stores the URL and title in the arguments Bundle, and onCreate copies them into
 * fields. onCreateView then sets the action bar title, inflates the layout and starts loading the
 * page. The WebViewClient hides the progress bar once a page has finished.
 */
package net.zalmeza.radiolady.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import net.zalmeza.radiolady.databinding.FragmentWebViewBinding

/**
 * File-private keys, independent of the same-named constants elsewhere in this package.
 */
private const val ARG_URL = "url"
private const val ARG_TITLE = "title"

/**
 * Shows a web page section: the URL in a WebView, with the progress bar up while it loads and the
 * title in the action bar.
 */
class WebViewFragment : Fragment() {

    private var url: String? = null
    private var title = ""

    /**
     * A missing title becomes an empty string, while a missing URL leaves url null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString(ARG_URL)
            title = it.getString(ARG_TITLE) ?: ""
        }
    }

    /**
     * The host is cast to AppCompatActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as AppCompatActivity).supportActionBar?.title = title

        val binding = FragmentWebViewBinding.inflate(inflater, container, false)
        // The client is set before loadUrl so that the first page's onPageFinished reaches it and
        // hides the progress bar.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                binding.progressBar.visibility = View.GONE
            }
        }
        // With a null URL nothing is loaded, and the progress bar stays as the layout has it.
        url?.let { binding.webView.loadUrl(it) }
        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String?, title: String) =
            WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
