package jb.activity.mbook.bean;

import java.util.List;

/**
 * 专题列表：总数和当前页的专题
 */
public class SubjectListBean {
    private String total;
    private List<SubjectBean> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<SubjectBean> getList() {
        return list;
    }

    public void setList(List<SubjectBean> list) {
        this.list = list;
    }

    public static class SubjectBean {
        private String subjectid;
        private String subjectname;
        private String detail;
        private String imgsrc;
        private String issue;

        public String getSubjectid() {
            return subjectid;
        }

        public void setSubjectid(String subjectid) {
            this.subjectid = subjectid;
        }

        public String getSubjectname() {
            return subjectname;
        }

        public void setSubjectname(String subjectname) {
            this.subjectname = subjectname;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getImgsrc() {
            return imgsrc;
        }

        public void setImgsrc(String imgsrc) {
            this.imgsrc = imgsrc;
        }

        public String getIssue() {
            return issue;
        }

        public void setIssue(String issue) {
            this.issue = issue;
        }

    }

}
