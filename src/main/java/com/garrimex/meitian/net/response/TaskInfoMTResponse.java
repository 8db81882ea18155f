/*
 * Carries the task-info answer: a point total and a list of daily task rows, each with a type,
 * title, button text and state, a done count against a total, and a profit figure. Only reflective
 * parsing fills these fields, so a missing list stays null.
 */
package com.garrimex.meitian.net.response;

import java.util.List;

/**
 * Answer of /task/info: the user's points and the daily tasks.
 */
public class TaskInfoMTResponse {
    private int point;
    private List<Tasks> tasksList;

    public int getPoint() {
        return point;
    }

    public List<Tasks> getTasksList() {
        return tasksList;
    }

    /**
     * One task: taskType "sign", "video" or "lookart"; btnStatus 0 means done for today.
     */
    public static class Tasks {
        private String taskType;
        private String taskTitle;
        private String btnText;
        private int btnStatus;
        private int getCount;
        private int totalCount;
        private int totalProfit;

        public String getTaskType() {
            return taskType;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getBtnText() {
            return btnText;
        }

        public int getBtnStatus() {
            return btnStatus;
        }

        public int getGetCount() {
            return getCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalProfit() {
            return totalProfit;
        }
    }
}
