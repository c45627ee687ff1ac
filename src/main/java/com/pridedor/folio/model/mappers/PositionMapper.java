/*
 * Maps between position records and Position models. It first handles the fields shared with other
 * expenditures through ExpenditureMapper's mapExpenditureFields and updateExpenditureFields, then
 * the fields that belong only to positions. toModel reads the related OT rule record and keeps
 * only its id. The array overload converts a batch in input order.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionAO;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PositionMapper extends ExpenditureMapper implements AOMapper<PositionAO, Position> {

    @Override
    public Position toModel(PositionAO positionAO) {
        // There is no null check here. A null record throws NullPointerException, and the array
        // overload passes elements straight through.
        Position position = new Position(positionAO.getId());
        // Shared expenditure fields are filled first, and the position-specific setters below run
        // after them.
        mapExpenditureFields(positionAO, position);

        // A position with no linked OT rule gets a null rule id instead of failing on getId.
        position.setOTRuleId(positionAO.getOTRule() != null ? positionAO.getOTRule().getId() : null);
        position.setMember(positionAO.getMember());
        position.setSynchedWithJIRA(positionAO.isSynchedWithJIRA());
        position.setApplyUserRates(positionAO.isApplyUserRates());
        // The record's effort column becomes the model's budgeted effort, and update writes it
        // back the same way.
        position.setBudgetedEffort(positionAO.getEffort());
        position.setHolidaySchemeId(positionAO.getHolidaySchemeId());
        position.setWorkloadSchemeId(positionAO.getWorkloadSchemeId());
        position.setExternalTeamMemberId(positionAO.getExternalTeamMemberId());
        position.setExternalTeamId(positionAO.getExternalTeamId());
        position.setTeamRoleId(positionAO.getTeamRoleId());
        position.setType(positionAO.getType());

        return position;
    }

    @Override
    public void update(Position position, PositionAO positionAO) {
        // Shared fields are copied through the parent mapper before the position-specific ones.
        updateExpenditureFields(position, positionAO);

        positionAO.setMember(position.getMember());
        positionAO.setSynchedWithJIRA(position.isSynchedWithJIRA());
        positionAO.setApplyUserRates(position.isApplyingUserRates());
        positionAO.setEffort(position.getBudgetedEffort());
        positionAO.setHolidaySchemeId(position.getHolidaySchemeId());
        positionAO.setWorkloadSchemeId(position.getWorkloadSchemeId());
        positionAO.setExternalTeamMemberId(position.getExternalTeamMemberId());
        positionAO.setExternalTeamId(position.getExternalTeamId());
        positionAO.setTeamRoleId(position.getTeamRoleId());
        positionAO.setType(String.valueOf(position.getTeamRoleId()));
    }

    public Position[] toModel(PositionAO[] positionAOs) {
        List<Position> positions = Lists.newArrayList();
        if (positionAOs != null) {
            for (final PositionAO positionAO : positionAOs) {
                positions.add(this.toModel(positionAO));
            }
        }
        // A null or empty input array gives an empty array.
        return positions.toArray(new Position[0]);
    }
}
