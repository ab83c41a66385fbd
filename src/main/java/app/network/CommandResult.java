package app.network;

public final class CommandResult {
    public Object data;
    public final String detail;
    public int code;
    public final String message;

    public CommandResult(int i, Object obj, String str, String str2) {
        this.code = i;
        this.message = str;
        this.detail = str2;
        this.data = obj;
    }

    public final String getMessage() {
        String str = this.message;
        return str == null ? "" : str;
    }

    public final boolean isError() {
        return this.code < 0;
    }

    public final boolean isSuccess() {
        return this.code == 200;
    }
}
