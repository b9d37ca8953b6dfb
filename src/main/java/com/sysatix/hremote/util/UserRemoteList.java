/*
 * Builds MultiRemote objects from database rows: either all user remotes in sort order, one user
 * remote by _id, or one remote given directly by rid and rtype. Each source row adds exactly one
 * MultiRemote, so list positions line up with the rows. An rtype of 0 means a single remote, whose
 * Remoteinfo row leads to its Code alias and Protocol name. Any other rtype makes the rid a group,
 * and each member is added to the same MultiRemote. did, codelib, protocolfile and cinterval are
 * working state shared by every lookup on the instance, so values from an earlier lookup remain
 * when a later one finds nothing.
 */
package com.sysatix.hremote.util;

import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Code;
import com.sysatix.hremote.data.sql.model.Protocol;
import com.sysatix.hremote.data.sql.model.Remoteinfo;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.util.ArrayList;
import java.util.List;

public class UserRemoteList {
    /**
     * Userremote rows ordered by "sort"; set only by the two list constructors and null for the
     * rid/rtype one.
     */
    private List remoteList;
    private List<MultiRemote> remotes = new ArrayList();
    private int did = 0;
    private String codelib = null;
    private String protocolfile = null;
    /**
     * Default carrier interval; replaced by loadRemoteInfo except when did is 3 or 5.
     */
    private int cinterval = 50000;

    public UserRemoteList() {
        this.remoteList = SqlHelper.readFromDb(Userremote.class, null, null, null, "sort asc");

        if (this.remoteList != null) {
            for (int i = 0; i < this.remoteList.size(); i++) {
                this.loadUserRemote(i);
            }
        }
    }

    public UserRemoteList(int id) {
        this.remoteList = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[]{String.valueOf(id)}, null, "sort asc");

        if (this.remoteList != null) {
            for (int i = 0; i < this.remoteList.size(); i++) {
                this.loadUserRemote(i);
            }
        }
    }

    public UserRemoteList(int rid, int rtype) {
        this.loadRemote(rid, rtype);
    }

    private void loadRemote(int rid, int rtype) {
        MultiRemote mr = new MultiRemote();

        // A rid of 0 still adds an empty MultiRemote, which keeps indices aligned with remoteList.
        if (rid != 0) {
            if (rtype == 0) {
                this.loadRemoteInfo(rid);

                // The fallback is used only while no lookup on this instance has ever found a
                // Code; once codelib is set, a later failed lookup reuses the earlier values.
                if (this.codelib == null) {
                    this.did = 1;
                    this.codelib = "remote_tv_231";
                    this.protocolfile = "upd6121g";
                    this.cinterval = 50000;
                }

                // As in loadUserRemote, the remote found in the database, or the fallback one,
                // is added.
                try {
                    mr.addRemote(this.did, this.codelib, this.protocolfile, this.cinterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                List rList = SqlHelper.readFromDb(Remoteinfo.class, "cgid=?", new String[]{String.valueOf(rid)}, null, "cposition ASC");

                // Members are added in cposition order; a member whose rid is 0 is skipped, and a
                // failing addRemote is logged without stopping the others.
                for (int j = 0; j < rList.size(); ++j) {
                    Remoteinfo rinfo = (Remoteinfo) rList.get(j);

                    if (rinfo.rid != 0) {
                        this.loadRemoteInfo(rinfo.rid);

                        try {
                            mr.addRemote(this.did, this.codelib, this.protocolfile, this.cinterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        this.remotes.add(mr);
    }

    /**
     * Reads the first Remoteinfo row for rid and changes nothing when there is none. did is always
     * replaced, while codelib and protocolfile change only when their Code and Protocol rows
     * exist.
     */
    private void loadRemoteInfo(int rid) {
        List ri = SqlHelper.readFromDb(Remoteinfo.class, "rid=?", new String[]{String.valueOf(rid)}, null, null);

        if (ri != null && ri.size() > 0) {
            int cid = ((Remoteinfo) ri.get(0)).cid;
            this.did = ((Remoteinfo) ri.get(0)).did;
            int protocolId = ((Remoteinfo) ri.get(0)).protocol_id;
            if (this.did != 3 && this.did != 5) {
                this.cinterval = ((Remoteinfo) ri.get(0)).cinterval;
            }

            List c = SqlHelper.readFromDb(Code.class, "cid=?", new String[]{String.valueOf(cid)}, null, null);

            if (c != null && c.size() > 0) {
                this.codelib = ((Code) c.get(0)).alias;
            }

            List p = SqlHelper.readFromDb(Protocol.class, "pid=?", new String[]{String.valueOf(protocolId)}, null, null);

            if (p != null && p.size() > 0) {
                this.protocolfile = ((Protocol) p.get(0)).name;
            }
        }

    }

    /**
     * Does the same work as loadRemote, but takes rid and rtype from the Userremote row at the
     * given position.
     */
    private void loadUserRemote(int position) {
        MultiRemote mr = new MultiRemote();
        int rid = ((Userremote) this.remoteList.get(position)).rid;
        int rtype = ((Userremote) this.remoteList.get(position)).rtype;

        if (rid != 0) {
            if (rtype == 0) {
                this.loadRemoteInfo(rid);

                if (this.codelib == null) {
                    this.did = 1;
                    this.codelib = "remote_tv_231";
                    this.protocolfile = "upd6121g";
                    this.cinterval = 50000;
                }

                try {
                    mr.addRemote(this.did, this.codelib, this.protocolfile, this.cinterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                List rList = SqlHelper.readFromDb(Remoteinfo.class, "cgid=?", new String[]{String.valueOf(rid)}, null, "cposition ASC");

                for (int j = 0; j < rList.size(); ++j) {
                    Remoteinfo rinfo = (Remoteinfo) rList.get(j);

                    if (rinfo.rid != 0) {
                        this.loadRemoteInfo(rinfo.rid);

                        try {
                            mr.addRemote(this.did, this.codelib, this.protocolfile, this.cinterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        this.remotes.add(mr);
    }

    public int getRemoteCount() {
        return this.remotes.size();
    }

    /**
     * For the list constructors the index matches the Userremote row's position; an index out of
     * range throws IndexOutOfBoundsException.
     */
    public MultiRemote getRemote(int index) {
        return this.remotes.get(index);
    }

    public void release() {
        for (int i = 0; i < this.remotes.size(); ++i) {
            MultiRemote mRemote = this.remotes.get(i);

            if (mRemote != null) {
                // Each exception from release is ignored so the remaining remotes are still
                // released; the list is then cleared, and getRemoteCount returns 0 afterwards.
                try {
                    mRemote.release();
                } catch (Exception e) {
                }
            }
        }

        this.remotes.clear();
    }

    public String toString() {
        return "UserRemoteList{cinterval=" + this.cinterval + ", codelib=\'" + this.codelib + '\'' + ", did=" + this.did + ", protocolfile=\'" + this.protocolfile + '\'' + ", remoteList=" + this.remoteList + ", remotes=" + this.remotes + '}';
    }

}
