/*
 * Compose activity whose fields are filled from the intent's action and an optional
 * MessageReference. A draft is reopened with its stored fields. A forward or reply loaded from the
 * local store gets a prefixed subject and an introduced body; replies quote it and reply-all
 * gathers the other recipients. A signature is appended in every case except drafts. Send builds a
 * message from the trimmed fields and passes it to the controller. It then deletes the draft it
 * came from and flags the replied message "answered". Save stores a draft under the current draft
 * uid.
 */
package com.fsck.k9.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fsck.k9.c.b;
import com.fsck.k9.f.o;
import com.orangefo.email.R;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** The compose screen: a new message, a reply, a forward or a draft; it sends through the outbox. */
public class MessageCompose extends SimpleScreen {
    public static final String ACTION_COMPOSE = "com.fsck.k9.intent.action.COMPOSE";
    public static final String ACTION_REPLY = "com.fsck.k9.intent.action.REPLY";
    public static final String ACTION_REPLY_ALL = "com.fsck.k9.intent.action.REPLY_ALL";
    public static final String ACTION_FORWARD = "com.fsck.k9.intent.action.FORWARD";
    public static final String ACTION_EDIT_DRAFT = "com.fsck.k9.intent.action.EDIT_DRAFT";
    public static final String EXTRA_MESSAGE_REFERENCE = "message_reference";
    private com.fsck.k9.a_2 account;
    /**
     * Set only for replies, so that send() can flag the original as answered.
     */
    private MessageReference answered;
    /**
     * draftUid is non-null only when editing a draft. inReplyTo passes into every message built by
     * message().
     */
    private String draftUid, inReplyTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        account = com.fsck.k9.k.a(this).a(getIntent().getStringExtra(EXTRA_ACCOUNT));
        MessageReference ref = getIntent().getParcelableExtra(EXTRA_MESSAGE_REFERENCE);
        String action = getIntent().getAction();
        // Loaded from the referenced folder of the account's local store. The intent must carry an
        // action, and ACTION_EDIT_DRAFT must come with a reference, because the branch below reads
        // original without a null check.
        o original = ref == null ? null : account.ab().c(ref.c()).getMessage(ref.getUid());
        String to = null, cc = null, subject = null, text = "";
        // A draft's text is taken as stored, so no signature is appended again.
        if (action.equals(ACTION_EDIT_DRAFT)) {
            draftUid = original.uid;
            inReplyTo = original.inReplyTo;
            to = original.to;
            cc = original.cc;
            subject = original.subject;
            text = original.text;
        } else {
            if (original != null) {
                // A null body becomes "" so the concatenations below never insert "null".
                String body = Objects.toString(original.text, "");
                if (action.equals(ACTION_FORWARD)) {
                    subject = prefixed("Fwd: ", original.subject);
                    text = getString(R.string.compose_forwarded, original.from, original.subject) + body;
                } else {
                    answered = ref;
                    inReplyTo = original.messageId;
                    to = original.from;
                    // Joins to and cc with a comma and hands them to others(), which drops the
                    // account's own address.
                    cc = action.equals(ACTION_REPLY_ALL) ? others(Objects.toString(original.to, "") + ","
                            + Objects.toString(original.cc, "")) : null;
                    subject = prefixed("Re: ", original.subject);
                    // Each newline in the body is followed by "> ". For example, "a\nb" becomes
                    // "a\n> b".
                    text = getString(R.string.compose_wrote, original.from) + body.replace("\n", "\n> ");
                }
            }
            // Appended after a "-- " separator line, for a new message, a reply or a forward.
            if (!TextUtils.isEmpty(account.signature)) {
                text += "\n-- \n" + account.signature;
            }
        }
        set(R.id.to, to);
        set(R.id.cc, cc);
        set(R.id.subject, subject);
        set(R.id.message_content, text);
        findViewById(R.id.send).setOnClickListener(v -> send());
        findViewById(R.id.save).setOnClickListener(v -> {
            // Passes the current draftUid, which is null for a message that is not yet a draft.
            b.a(this).saveDraft(account, message(), draftUid);
            finish();
        });
    }

    private static String prefixed(String prefix, String subject) {
        subject = subject == null ? "" : subject;
        // Compares case-insensitively without the prefix's trailing space. So "re:x" stays as it
        // is, and "Hello" becomes "Re: Hello"; a null subject becomes "Re: ".
        return subject.regionMatches(true, 0, prefix, 0, prefix.length() - 1) ? subject : prefix + subject;
    }

    private String others(String list) {
        List<String> kept = new ArrayList<>();
        try {
            // Compares each parsed address case-insensitively with the account's email. For
            // example, "a@x, ME@y" with account "me@y" leaves "a@x".
            for (InternetAddress address : InternetAddress.parse(list)) {
                if (!address.getAddress().equalsIgnoreCase(account.a())) {
                    kept.add(address.toUnicodeString());
                }
            }
        } catch (AddressException e) {
            // If parsing fails, the combined list is returned unchanged, own address included.
            return list;
        }
        return TextUtils.join(", ", kept);
    }

    private void set(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private String text(int id) {
        // Trimmed, so fields holding only spaces count as empty in send().
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    private o message() {
        o message = new o();
        message.from = account.a();
        message.to = text(R.id.to);
        message.cc = text(R.id.cc);
        message.subject = text(R.id.subject);
        message.text = text(R.id.message_content);
        message.inReplyTo = inReplyTo;
        return message;
    }

    private void send() {
        o message = message();
        // A message needs a To or a Cc. Without either it shows a toast and the screen stays open.
        if (message.to.isEmpty() && message.cc.isEmpty()) {
            Toast.makeText(this, R.string.compose_no_recipient, Toast.LENGTH_LONG).show();
            return;
        }
        b controller = b.a(this);
        controller.sendMessage(account, message, null);
        // The draft is deleted from the account's drafts folder only after sendMessage was called.
        if (draftUid != null) {
            controller.deleteMessages(account, account.g(), Arrays.asList(draftUid), null);
        }
        if (answered != null) {
            // Flags the replied message in its own folder by uid.
            controller.setFlag(account, answered.c(), Arrays.asList(answered.getUid()), "answered", true);
        }
        finish();
    }
}
