package app.player;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object action;

    public DialogClickListener(int kind, Object action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                ((V0.a_2)action).a();
                break;
            case 1:
                ((V0.a_2)action).a();
                break;
            default:
                ((V0.l_2)action).a(which);
                break;
        }
    }
}
