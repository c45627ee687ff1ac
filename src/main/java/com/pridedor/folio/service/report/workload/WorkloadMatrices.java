/*
 * Merges a list of workload matrices into one global matrix when the object is constructed, and
 * getGlobalMatrix reads the result afterwards. The first matrix is cloned as the starting point.
 * Each later matrix widens the clone's period, then folds in its title workloads matched by role
 * id, then their member workloads matched by member. Titles and members not yet present are added
 * as clones.
 */
package com.pridedor.folio.service.report.workload;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.member.MemberWorkload;
import com.pridedor.folio.model.member.TitleWorkload;
import com.pridedor.folio.model.member.WorkloadMatrix;

import java.util.List;

public class WorkloadMatrices {
    private List<WorkloadMatrix> workloadMatrices = Lists.newArrayList();
    /**
     * Stays null when the list is empty, because only the first pass of mergeMatrices assigns it.
     */
    private WorkloadMatrix globalMatrix;

    public WorkloadMatrices(List<WorkloadMatrix> workloadMatrices) {
        this.workloadMatrices = workloadMatrices;
        mergeMatrices();
    }

    public WorkloadMatrix getGlobalMatrix() {
        return this.globalMatrix;
    }

    private void mergeMatrices() {
        for (WorkloadMatrix matrix : workloadMatrices) {
            if (globalMatrix == null) {
                globalMatrix = matrix.clone();
            } else {
                aggregate(matrix);
            }
        }
    }

    /**
     * A period that starts earlier moves the global start back, and one that ends later moves the
     * global end forward. Titles with an unseen role id are cloned in, and matching ones are
     * merged member by member.
     */
    private void aggregate(WorkloadMatrix matrix) {
        if (matrix.getPeriod().start().isBefore(globalMatrix.getPeriod().start())) {
            globalMatrix.getPeriod().changeStartDateTo(matrix.getPeriod().start());
        }
        if (matrix.getPeriod().end().isAfter(globalMatrix.getPeriod().end())) {
            globalMatrix.getPeriod().changeEndDateTo(matrix.getPeriod().end());
        }
        List<TitleWorkload> toMergeTitleWorkloads = matrix.getWorkloads();
        for (TitleWorkload toMergeWorkload : toMergeTitleWorkloads) {
            TitleWorkload titleWorkload = globalMatrix.getTitleWorkload(toMergeWorkload.getRoleId());
            if (titleWorkload == null) {
                globalMatrix.addTitleWorkload(toMergeWorkload.clone());
            } else {
                mergeTitleWorkload(titleWorkload, toMergeWorkload);
            }
        }
    }

    /**
     * Members already under the global title are merged in place by their own merge method, and
     * others are appended as clones.
     */
    private void mergeTitleWorkload(TitleWorkload titleWorkload, TitleWorkload toMergeWorkload) {
        List<MemberWorkload> membersToMerge = toMergeWorkload.getMemberWorkLoads();
        for (MemberWorkload memberToMerge : membersToMerge) {
            MemberWorkload memberWorkload = titleWorkload.getMemberWorkload(memberToMerge.getMember());
            if (memberWorkload == null) {
                titleWorkload.addMemberWorkLoad(memberToMerge.clone());
            } else {
                memberWorkload.merge(memberToMerge);
            }
        }
    }
}
