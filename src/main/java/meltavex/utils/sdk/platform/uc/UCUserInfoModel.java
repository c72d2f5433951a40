/*
 * Holds a user-info record as plain mutable fields: a numeric id, a state part with an integer
 * code and message, and a data part with account id, creator and nickname. No method validates or
 * derives anything.
 */
package meltavex.utils.sdk.platform.uc;

public class UCUserInfoModel {


    /**
     * Defaults to 0, and the state and data parts stay null until set.
     */
    private long id;
    private state state;
    private data data;

    public void setid(long id) {
        this.id = id;
    }

    public long getid() {
        return this.id;
    }

    public void setstate(state state) {
        this.state = state;
    }

    public state getstate() {
        return this.state;
    }

    public void setdata(data data) {
        this.data = data;
    }

    public data getdata() {
        return this.data;
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing model instance, as in
     * model.new state(). The same holds for data.
     */
    public class state {

        private int code;
        private String msg;

        public void setcode(int code) {
            this.code = code;
        }

        public int getcode() {
            return this.code;
        }

        public void setmsg(String msg) {
            this.msg = msg;
        }

        public String getmsg() {
            return this.msg;
        }

    }

    public class data {

        private String accountId;
        private String creator;
        private String nickName;

        public void setaccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getaccountId() {
            return this.accountId;
        }

        public void setcreator(String creator) {
            this.creator = creator;
        }

        public String getcreator() {
            return this.creator;
        }

        public void setnickName(String nickName) {
            this.nickName = nickName;
        }

        public String getnickName() {
            return this.nickName;
        }

    }

}
