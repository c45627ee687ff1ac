/*
 * Rewrites position member keys so their letter case matches a known user's key. It loads all
 * users once and selects only the ID and MEMBER columns of positions whose member is not null. For
 * each non-blank member it finds the first user whose key equals it ignoring case, and when that
 * key differs in case the member is replaced and the row saved.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask016 extends AbstractFolioUpgradeTask {

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private ActiveObjects ao;

	@Override
	protected void performUpgrade() throws Exception {

		Collection<TempoUser> allUsers = userRepository.getAllUsers();
		// Only ID and MEMBER are selected, which is all this loop reads and writes.
		PositionAO[] positionAOs = ao.find(PositionAO.class, Query.select(StringUtils.join(Lists.newArrayList(
				"ID", "MEMBER"), ",")).where("MEMBER is not null"));
		for (final PositionAO positionAO: positionAOs) {
			if (StringUtils.isBlank(positionAO.getMember())) {
				continue;
			}

			// A linear search over the preloaded users for each position; the null default makes
			// an unmatched member give null instead of an exception. Member "User1" matches key
			// "user1" and is rewritten.
			TempoUser matchingUser = Iterables.find(allUsers, new Predicate<TempoUser>() {
				@Override
				public boolean apply(TempoUser user) {
					return StringUtils.equalsIgnoreCase(user.getKey(), positionAO.getMember());
				}
			}, null);

			// The exact-case check skips rows that already match, so only rows differing in case
			// are saved.
			if (matchingUser != null && !StringUtils.equals(positionAO.getMember(), matchingUser.getKey())) {
				log.info("Fixing position#" + positionAO.getId() + " : setting member to " + matchingUser.getKey());
				positionAO.setMember(matchingUser.getKey());
				positionAO.save();
			}
		}
	}
}
