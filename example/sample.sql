-- A new-EB budget model 1, administered by user 1, with a Version, an Account and an Entity dimension.
INSERT INTO eb_model VALUES (1, 'BUDGET', '预算模型', 'NEWEB');
INSERT INTO bos_user VALUES (1, 'admin', '管理员'), (2, 'zhangsan', '张三');
INSERT INTO eb_modeladmin (model, userid) VALUES (1, 1);
INSERT INTO eb_memberfieldtext VALUES ('disable', '0', '否'), ('disable', '1', '是'), ('aggoprt', '0', '+'),
    ('aggoprt', '1', '-'), ('aggoprt', '2', '~'), ('accounttype', '1', '资产'), ('accounttype', '2', '负债'),
    ('accounttype', '3', '损益'), ('drcrdirect', '1', '借'), ('drcrdirect', '-1', '贷');
INSERT INTO eb_dimension VALUES (11, 1, 'Version', '版本', 4, TRUE), (12, 1, 'Account', '科目', 2, TRUE),
    (13, 1, 'Entity', '组织', 1, TRUE);
INSERT INTO eb_versionmembertree (id, model, dimension, number, name, shownumber, simplename, parent, dseq, membersource)
    VALUES (111, 1, 11, 'Version', '版本', 'Version', '', 0, 0, '1'), (112, 1, 11, 'Budget', '预算版', 'V01', '预算', 111, 1, null),
    (113, 1, 11, 'Forecast', '预测版', 'V02', '预测', 111, 2, null), (114, 1, 11, 'Forecast1', '一季度预测', 'V021', '一预', 113, 1, null);
INSERT INTO eb_accountmembertree (id, model, dimension, dataset, number, name, shownumber, parent, dseq, aggoprt, accounttype,
    drcrdirect) VALUES (121, 1, 12, 0, 'Account', '科目', 'Account', 0, 0, '0', null, null),
    (122, 1, 12, 5, 'Revenue', '收入', 'A01', 121, 1, '0', '3', '-1'), (123, 1, 12, 5, 'Cost', '成本', 'A02', 121, 2, '1', '3', '1');
INSERT INTO eb_accountmetric (model, account, metricnumber) VALUES (1, 122, 'Amount'), (1, 122, 'Quantity');
INSERT INTO eb_customproperty VALUES (121, 1, 12, 'Channel', '渠道', 1);
INSERT INTO eb_memberpropvalue (model, dimnumber, propnumber, membernumber, valuenumber)
    VALUES (1, 'Account', 'Channel', 'Revenue', 'Online');
INSERT INTO eb_entitymembertree (id, model, dimension, number, name, shownumber, parent, dseq, aggoprt, owner, creator,
    createtime, modifier, modifytime, description) VALUES (131, 1, 13, 'Entity', '组织', 'Entity', 0, 0, '0', null, null,
    null, null, null, null), (132, 1, 13, 'HQ', '总部', 'E01', 131, 1, '0', 2, 1, '2026-01-05 09:00:00', 1,
    '2026-02-01 10:30:00', '集团总部');
