-- The sample question bank, read by CsDBHelper and the screens. The build turns this file into
-- the asset exam.driver.rar (a plain SQLite file), which PgMain copies to external storage.
-- Subject1: Type 1 has four options, any other type is true/false; Answer 1..4 stands for A..D.
-- Subject4: Type 1 single choice, 2 true/false (A 对, B 错), 3 multiple choice; Answer is letters.
PRAGMA user_version = 1;

CREATE TABLE Subject (SubjectID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE Content (ContentID INTEGER PRIMARY KEY, SubjectID INTEGER, Title TEXT, Remark TEXT,
    Sorting INTEGER DEFAULT 0);
CREATE TABLE Subject1 (ID INTEGER PRIMARY KEY, Question TEXT, Image BLOB, Type INTEGER,
    Answer INTEGER, A TEXT, B TEXT, C TEXT, D TEXT, Remark TEXT, Difficulty INTEGER,
    ExamNumber INTEGER DEFAULT 0, ErrorNumber INTEGER DEFAULT 0);
CREATE TABLE Subject4 (ID INTEGER PRIMARY KEY, Question TEXT, Image BLOB, Type INTEGER,
    Answer TEXT, A TEXT, B TEXT, C TEXT, D TEXT);

INSERT INTO Subject VALUES (1, '科目一考试须知'), (2, '科目四考试须知'), (3, '交通法规'), (4, '汽车保养');

INSERT INTO Content (SubjectID, Title, Remark, Sorting) VALUES
(1, '考试内容', '  科目一考试内容为道路交通安全法律、法规和相关知识。

  考试采用计算机答题，共100题。', 0),
(1, '考试时间与合格标准', '  考试时间为45分钟。
  满分100分，90分及以上为合格。', 0),
(1, '预约与补考', '  考试不合格的，可以补考一次。
  补考仍不合格的，本次考试终止，需重新预约。', 0),
(2, '考试内容', '  科目四考试内容为安全文明驾驶常识。
  共50题，每题2分。', 0),
(2, '合格标准', '  考试时间为30分钟，满分100分，90分及以上为合格。', 0),
(3, '道路通行原则', '  机动车、非机动车实行右侧通行。
  道路划分为机动车道、非机动车道和人行道的，各行其道。', 1),
(3, '交通信号', '  交通信号包括交通信号灯、交通标志、交通标线和交通警察的指挥。', 0),
(3, '信号灯', '  绿灯表示准许通行，红灯表示禁止通行，黄灯表示警示。', 0),
(3, '安全距离', '  同车道行驶的机动车，后车应当与前车保持足以采取紧急制动措施的安全距离。', 0),
(3, '超车', '  机动车超车时，应当提前开启左转向灯、变换使用远近光灯或者鸣喇叭。', 0),
(3, '让行', '  机动车通过没有交通信号灯控制的交叉路口，应当减速慢行，并让行人和优先通行的车辆先行。', 0),
(3, '人行横道', '  机动车行经人行横道时，应当减速行驶；遇行人正在通过人行横道，应当停车让行。', 0),
(3, '故障停车', '  机动车在道路上发生故障需要停车排除时，应当开启危险报警闪光灯。', 0),
(3, '高速公路', '  高速公路限速标志标明的最高时速不得超过一百二十公里。', 0),
(3, '饮酒驾驶', '  饮酒后驾驶机动车的，处暂扣驾驶证并处罚款。', 0),
(3, '安全带', '  机动车行驶时，驾驶人、乘坐人员应当按规定使用安全带。', 0),
(3, '记分', '  对机动车驾驶人的道路交通安全违法行为，实行累积记分制度，记分周期为12个月。', 0),
(4, '机油', '  定期检查机油液位，按保养周期更换机油和机油滤清器。', 0),
(4, '轮胎', '  每月检查一次轮胎气压，胎面磨损到标记时应当更换。', 0),
(4, '制动液', '  制动液一般每两年更换一次，液位过低应当及时检查有无渗漏。', 0);

CREATE TEMP TABLE q1 (k INTEGER PRIMARY KEY, Question TEXT, Type INTEGER, Answer INTEGER,
    A TEXT, B TEXT, C TEXT, D TEXT, Remark TEXT, Difficulty INTEGER);
INSERT INTO q1 VALUES
(0, '机动车驾驶人初次申领驾驶证后的实习期是多长时间？', 1, 2, '6个月', '12个月', '16个月', '18个月', '初次申领驾驶证后的12个月为实习期。', 1),
(1, '驾驶机动车在道路上行驶时，驾驶人和乘坐人员应当按规定使用安全带。', 2, 1, NULL, NULL, NULL, NULL, '按规定使用安全带是法律要求。', 1),
(2, '如图所示，这个红色圆形标志表示什么？', 1, 1, '禁止通行', '注意危险', '停车检查', '前方施工', '红色圆形标志为禁令标志。', 3),
(3, '饮酒后只要感觉清醒就可以驾驶机动车。', 2, 2, NULL, NULL, NULL, NULL, '饮酒后不得驾驶机动车。', 1),
(4, '在高速公路上行驶，最高车速不得超过每小时多少公里？', 1, 3, '100', '110', '120', '130', '高速公路最高车速不得超过每小时120公里。', 2),
(5, '机动车在道路上发生故障需要停车排除时，应当开启危险报警闪光灯。', 2, 1, NULL, NULL, NULL, NULL, '故障停车应当开启危险报警闪光灯。', 2),
(6, '驾驶机动车遇到路口黄灯持续闪烁时，应当怎样做？', 1, 3, '加速通过', '停车等待', '减速观察，确认安全后通过', '鸣喇叭通过', '黄灯闪烁表示警示，应当确认安全后通过。', 3),
(7, '驾驶机动车时可以用手持方式拨打电话。', 2, 2, NULL, NULL, NULL, NULL, '驾驶时不得手持电话。', 1),
(8, '一个记分周期的满分是多少分？', 1, 3, '6分', '9分', '12分', '15分', '记分周期满分为12分。', 2),
(9, '夜间会车时，应当在距对面来车150米以外改用近光灯。', 2, 1, NULL, NULL, NULL, NULL, '夜间会车应当在150米以外改用近光灯。', 3),
(10, '机动车通过人行横道时，遇有行人正在通过，应当怎样做？', 1, 2, '鸣喇叭催促', '停车让行', '从行人后方绕过', '加速通过', '遇行人正在通过人行横道，应当停车让行。', 2),
(11, '同车道行驶的后车应当与前车保持足以采取紧急制动措施的安全距离。', 2, 1, NULL, NULL, NULL, NULL, '保持安全距离才能应对前车紧急制动。', 2);

-- 898 questions (the count CsDBHelper.getCountSubject1 gives), the twelve above in turn. Every
-- 40th was answered wrong 2 times in 3 and is listed for review; every 40th from 20 was wrong 2
-- times in 4, which is not more than half.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 898)
INSERT INTO Subject1
SELECT i, Question,
    CASE WHEN k = 2 THEN X'89504e470d0a1a0a0000000d49484452000000300000003008060000005702f987000000924944415478daeddac11180200c44512ba1ffa2ece5db824a90cdba877f65e6dd20e138c7383a577d2037930230d93600c57d066071cb007c5c29804d9500d8dc1400915e0110eb1100d1fe01403c6f004df204d0ac00a400342d800002082080003c00b90b055000c88b4c0190a984022093390540fbe1aec578dd62c161b162b258f259ac596d16dd365f0d6c3e7b6ced02f9eb52718d6f8df50000000049454e44ae426082' END,
    Type, Answer, A, B, C, D, Remark, Difficulty,
    CASE i % 40 WHEN 0 THEN 3 WHEN 20 THEN 4 ELSE 0 END,
    CASE i % 40 WHEN 0 THEN 2 WHEN 20 THEN 2 ELSE 0 END
FROM n JOIN q1 ON k = (i - 1) % 12;

CREATE TEMP TABLE q4 (k INTEGER PRIMARY KEY, Question TEXT, Type INTEGER, Answer TEXT,
    A TEXT, B TEXT, C TEXT, D TEXT);
INSERT INTO q4 VALUES
(0, '雨天行车应当降低车速，加大与前车的距离。', 2, 'A', NULL, NULL, NULL, NULL),
(1, '遇到校车停靠上下学生时，可以从校车旁快速通过。', 2, 'B', NULL, NULL, NULL, NULL),
(2, '高速公路上发生故障，应当在来车方向150米以外设置警告标志。', 2, 'A', NULL, NULL, NULL, NULL),
(3, '驾驶人疲劳时只要打开车窗吹风就可以继续长时间驾驶。', 2, 'B', NULL, NULL, NULL, NULL),
(4, '雾天行车时，应当开启哪种灯光？', 1, 'B', '远光灯', '雾灯和危险报警闪光灯', '倒车灯', '不开灯'),
(5, '在冰雪路面上制动时，应当怎样做？', 1, 'B', '紧急制动', '轻踩或间歇踩制动踏板', '拉紧驻车制动', '急转方向'),
(6, '发现伤员大量出血时，首先应当怎样做？', 1, 'C', '立即搬动伤员', '给伤员喝水', '压迫止血', '等待他人处理'),
(7, '驾驶机动车进入隧道前应当怎样做？', 1, 'B', '加速进入', '减速并开启前照灯', '关闭所有灯光', '鸣喇叭后进入'),
(8, '遇到下列哪些情形应当减速慢行？', 3, 'ABC', '通过急弯', '通过窄桥', '遇雾、雨、雪天气', '在空旷的直路上'),
(9, '下列哪些做法有利于安全驾驶？', 3, 'ABD', '出车前检查车况', '按规定使用安全带', '连续驾驶4小时不休息', '保持安全车距');

-- 60 questions: 24 true/false, 24 single choice and 12 multiple choice.
WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60)
INSERT INTO Subject4
SELECT i, Question, NULL, Type, Answer, A, B, C, D FROM n JOIN q4 ON k = (i - 1) % 10;
